/*
 * Offers polling stations as auto-complete suggestions matched on StationName. setData keeps a
 * private copy of the stations, and the filter searches that copy. publishResults is what fills
 * the ArrayAdapter's own list, and getView and the row count read that list, so rows appear only
 * after a filter pass. A blank or non-matching query restores the whole copy.
 */
package com.elnotec.lade.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.models.Stations;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ElectionStationsAdapter extends ArrayAdapter<Stations> {

    Context mCTX;
    /**
     * Full list that filtering searches. It is a copy, so later changes to the list given to
     * setData do not reach it.
     */
    List<Stations> mStations;
    private LayoutInflater layoutInflater;

    public ElectionStationsAdapter(Context context, int resource) {
        super(context, resource);
        this.mCTX = context;
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<Stations> list) {
        mStations = new ArrayList<>(list.size());
        mStations.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses the election center row layout, and the station name goes into its centerName
            // view.
            convertView = layoutInflater.inflate(R.layout.election_center_auto_complete_item_view, null);
        }

        // This is ArrayAdapter's getItem, which reads the list that publishResults fills, not
        // mStations.
        final Stations item = getItem(position);

        TextView mStationNameTextView = (TextView) convertView.findViewById(R.id.centerName);
        mStationNameTextView.setText(item.StationName);
        mStationNameTextView.setTypeface(Utils.getInstance().geSSMedium(getContext()));

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private Filter mFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            return ((Stations) resultValue).StationName;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null) {
                ArrayList<Stations> suggestions = new ArrayList<Stations>();
                for (Stations stations : mStations) {
                    if (stations.StationName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(stations);
                    }
                }
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();

            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clears first so that no suggestion from the previous query survives.
            clear();
            if (results != null && results.count > 0) {
                // we have filtered results
                addAll((ArrayList<Stations>) results.values);
            } else {
                // no filter or no match, add entire original list back in
                addAll(mStations);
            }
            notifyDataSetChanged();
        }
    };

}
