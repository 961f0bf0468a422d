/*
 * Feeds a spinner of centers from its own list rather than from ArrayAdapter's internal storage,
 * since getCount, getItem and both view methods read mDataSet directly. setmDataSet replaces the
 * list and triggers a refresh. The last center is treated differently: it is drawn in another
 * color in the closed spinner, and its name is hidden in the drop-down.
 */
package com.elnotec.lade.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.models.Centers;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;

public class CentersSpinnerAdapter extends ArrayAdapter {
    /**
     * Null until setmDataSet is first called; getCount reports 0 until then, so the methods that
     * index the list are not asked for any rows.
     */
    ArrayList<Centers> mDataSet;
    Context mCTX;

    public CentersSpinnerAdapter(@NonNull Context context, int resource) {
        super(context, resource);
        mCTX = context;
    }

    public void setmDataSet(ArrayList<Centers> mDataSet) {
        this.mDataSet = mDataSet;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // convertView is not reused; every call inflates a fresh row.
        LayoutInflater inflater = (LayoutInflater) mCTX
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the layout for each list row
        View view = inflater.inflate(R.layout.spinner_item_view, null);
        TextView textView = view.findViewById(R.id.NameTextView);
        textView.setTypeface(Utils.getInstance().geSSLight(mCTX));
        textView.setText(mDataSet.get(position).CenterName);
        // With four centers, position 3 gets readNotificationColor and positions 0 to 2 get
        // bannerTextColor.
        if (position == mDataSet.size() - 1) {
            textView.setTextColor(mCTX.getResources().getColor(R.color.readNotificationColor));
        }else {
            textView.setTextColor(mCTX.getResources().getColor(R.color.bannerTextColor));
        }

        return view;
    }

    @Override
    public int getCount() {
        if (mDataSet != null) {
            return mDataSet.size();
        } else {
            return 0;
        }
    }


    @Nullable
    @Override
    public Centers getItem(int position) {
        // Throws if the list is null or the position is out of range.
        return mDataSet.get(position);
    }


    @Nullable
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View row;
        // The last entry's name view is hidden, so that position shows the row layout with no text
        // in the open list; every other row shows its center name in bannerTextColor.
        if (position == mDataSet.size() - 1) {
            LayoutInflater inflater = (LayoutInflater) mCTX
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflate the layout for each list row
            row = inflater.inflate(R.layout.spinner_dropdown_item_view, null);
            TextView textView = row.findViewById(R.id.NameTextView);
            textView.setVisibility(View.GONE);
            textView.setTypeface(Utils.getInstance().geSSLight(mCTX));
        } else {
            LayoutInflater inflater = (LayoutInflater) mCTX
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflate the layout for each list row
            row = inflater.inflate(R.layout.spinner_dropdown_item_view, null);
            TextView textView = row.findViewById(R.id.NameTextView);
            textView.setText(mDataSet.get(position).CenterName);
            textView.setTextColor(mCTX.getResources().getColor(R.color.bannerTextColor));
            textView.setTypeface(Utils.getInstance().geSSLight(mCTX));
        }
        return row;
    }
}
