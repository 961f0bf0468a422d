/*
 * Offers election centers as auto-complete suggestions matched on CenterName. setData keeps a
 * private copy of the centers, and the filter searches that copy. publishResults is what fills the
 * ArrayAdapter's own list, and getView and the row count read that list, so rows appear only once
 * a filter pass has run. A blank or non-matching query brings the whole copy back.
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
import com.elnotec.lade.data.utils.data.models.Centers;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ElectionCentersAdapter extends ArrayAdapter<Centers> {

    Context mCTX;
    /**
     * Full list that filtering searches. It is a copy, so changes to the list passed to setData do
     * not reach it.
     */
    List<Centers> mElectionsCenter;
    private LayoutInflater layoutInflater;

    public ElectionCentersAdapter(Context context, int resource) {
        super(context, resource);
        this.mCTX = context;
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<Centers> list) {
        mElectionsCenter = new ArrayList<>(list.size());
        mElectionsCenter.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.election_center_auto_complete_item_view, null);
        }

        // This is ArrayAdapter's getItem, which reads the list filled by publishResults, not
        // mElectionsCenter.
        final Centers item = getItem(position);

        TextView mCenterNameTextView = (TextView) convertView.findViewById(R.id.centerName);
        mCenterNameTextView.setText(item.CenterName);
        mCenterNameTextView.setTypeface(Utils.getInstance().geSSMedium(getContext()));

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private Filter mFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            return ((Centers) resultValue).CenterName;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null) {
                ArrayList<Centers> suggestions = new ArrayList<Centers>();
                for (Centers centers : mElectionsCenter) {
                    if (centers.CenterName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(centers);
                    }
                }
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();

            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clears first so that suggestions from the previous query never remain next to the
            // new ones.
            clear();
            if (results != null && results.count > 0) {
                // we have filtered results
                addAll((ArrayList<Centers>) results.values);
            } else {
                // no filter or no match, add entire original list back in
                addAll(mElectionsCenter);
            }
            notifyDataSetChanged();
        }
    };

}
