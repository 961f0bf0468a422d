/*
 * Backs a district spinner from a list of DistrictModel rows handed in through setmDataSet, which
 * also tells the spinner to redraw. Both the closed view and the drop-down rows show each
 * district's DistrictDesc in the light font. All sizes, items and rows are read from mDataSet
 * rather than from the ArrayAdapter's own storage. The last entry is treated apart: it is drawn in
 * a different colour when selected, and its drop-down row has its text collapsed.
 */
package com.elnotec.lade.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.models.DistrictModel;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;

public class DistrictsArrayListAdapter extends ArrayAdapter {
    Context mCTX;


    /**
     * Source of every row. It is null until setmDataSet runs, and getCount reports that as zero
     * rows.
     */
    ArrayList<DistrictModel> mDataSet;


    public DistrictsArrayListAdapter(@NonNull Context context, int resource) {
        super(context, resource);
        this.mCTX = context;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up at the next
     * redraw.
     */
    public void setmDataSet(ArrayList<DistrictModel> list) {
        mDataSet = list;
        notifyDataSetChanged();
    }

    /**
     * A fresh row is inflated on each call and the passed-in view is not reused. Example: with
     * five districts, position 4 is the last and gets readNotificationColor, while positions 0 to
     * 3 get bannerTextColor.
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup viewGroup) {
        // Inflate the layout
        LayoutInflater inflater = (LayoutInflater) mCTX.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout spinnerView = (RelativeLayout) inflater.inflate(R.layout.spinner_item_view, null);

        // Fill it
        TextView districtNameTextView = (TextView) spinnerView.findViewById(R.id.NameTextView);
        districtNameTextView.setTypeface(Utils.getInstance().geSSLight(mCTX));

        districtNameTextView.setText(mDataSet.get(position).DistrictDesc);
        // The last row is shown in a different colour
        if(position == mDataSet.size() - 1) {
            districtNameTextView.setTextColor(mCTX.getResources().getColor(R.color.readNotificationColor));
        } else {
            districtNameTextView.setTextColor(mCTX.getResources().getColor(R.color.bannerTextColor));
        }
        return  spinnerView;
    }

    @Override
    public int getCount() {
        return mDataSet != null?mDataSet.size():0;
    }

    @Override
    public DistrictModel getItem(int i) {
        return mDataSet.get(i);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if(position == mDataSet.size() - 1) {
            // The last row is hidden in the drop-down
            LayoutInflater inflater = (LayoutInflater) mCTX.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout spinnerView = (RelativeLayout) inflater.inflate(R.layout.spinner_dropdown_item_view, null);
            // Fill it
            TextView districtNameTextView = (TextView) spinnerView.findViewById(R.id.NameTextView);
            districtNameTextView.setVisibility(View.GONE);
            districtNameTextView.setTypeface(Utils.getInstance().geSSLight(mCTX));
            return spinnerView;
        } else {
            LayoutInflater inflater = (LayoutInflater) mCTX.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout spinnerView = (RelativeLayout) inflater.inflate(R.layout.spinner_dropdown_item_view, null);
            // Fill it
            TextView districtNameTextView = (TextView) spinnerView.findViewById(R.id.NameTextView);
            districtNameTextView.setText(mDataSet.get(position).DistrictDesc);
            districtNameTextView.setTextColor(mCTX.getResources().getColor(R.color.bannerTextColor));
            districtNameTextView.setTypeface(Utils.getInstance().geSSLight(mCTX));
            return spinnerView;
        }
    }
}
