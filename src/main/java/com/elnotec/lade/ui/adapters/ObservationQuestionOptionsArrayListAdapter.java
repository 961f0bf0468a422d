/*
 * Backs a spinner of question options from its own mDataSet, set through setmDataSet, instead of
 * from ArrayAdapter's internal storage: getCount, getItem, getView and getDropDownView all read
 * that list. The last option is handled differently from the others. In the closed spinner it is
 * drawn in a separate color, and in the open drop-down its label is hidden. Each view call
 * inflates a new row and ignores convertView.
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
import com.elnotec.lade.data.utils.data.models.ObservationQuestionOptionsModel;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;

public class ObservationQuestionOptionsArrayListAdapter extends ArrayAdapter {
    ArrayList<ObservationQuestionOptionsModel> mDataSet;
    Context mCTX;

    /**
     * resource goes to ArrayAdapter, but getView and getDropDownView inflate their own layouts
     * instead.
     */
    public ObservationQuestionOptionsArrayListAdapter(@NonNull Context mCTX, int resource) {
        super(mCTX, resource);
        this.mCTX = mCTX;
    }


    /**
     * Stores the reference and notifies, so the spinner queries getCount and the views again.
     */
    public void setmDataSet(ArrayList<ObservationQuestionOptionsModel> Data) {
        this.mDataSet = Data;

        notifyDataSetChanged();

    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // convertView is not reused, so each call inflates a fresh row.
        LayoutInflater inflater = (LayoutInflater) mCTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.spinner_item_view, null);
        TextView label = (TextView) row.findViewById(R.id.NameTextView);

        label.setTypeface(Utils.getInstance().geSSLight(mCTX));

        label.setText(mDataSet.get(position).OptionDesc);

        // Example: with 4 options, position 3 is the last one and gets readNotificationColor;
        // positions 0 to 2 get bannerTextColor and have any compound drawables cleared.
        if (position == mDataSet.size() - 1) {
            label.setTextColor(mCTX.getResources().getColor(R.color.readNotificationColor));
        } else {
            label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            label.setTextColor(mCTX.getResources().getColor(R.color.bannerTextColor));

        }


        return row;
    }

    @Override
    public int getCount() {
        // A null list reports zero options, so the spinner asks for no views before setmDataSet is
        // called.
        if (mDataSet != null) {
            return mDataSet.size();
        } else {
            return 0;
        }

    }

    /**
     * No bounds check; the spinner passes positions below getCount.
     */
    @Override
    public ObservationQuestionOptionsModel getItem(int position) {

        return mDataSet.get(position);


    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The last option still returns a drop-down row, but its label is GONE and no text is set,
        // so it appears as a blank entry in the open list.
        if (position == mDataSet.size() - 1) {
            LayoutInflater inflater = (LayoutInflater) mCTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.spinner_dropdown_item_view, null);
            TextView label = (TextView) row.findViewById(R.id.NameTextView);
            label.setVisibility(View.GONE);
            label.setTypeface(Utils.getInstance().geSSLight(mCTX));

            return row;
        } else {
            LayoutInflater inflater = (LayoutInflater) mCTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.spinner_dropdown_item_view, null);
            TextView label = (TextView) row.findViewById(R.id.NameTextView);
            label.setText(mDataSet.get(position).OptionDesc);
            label.setTextColor(mCTX.getResources().getColor(R.color.bannerTextColor));

            label.setTypeface(Utils.getInstance().geSSLight(mCTX));

            return row;
        }
    }
}
