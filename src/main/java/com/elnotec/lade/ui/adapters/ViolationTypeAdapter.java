/*
 * Feeds violation type descriptions to a Spinner, treating the last entry in the list as a
 * placeholder. The closed spinner shows that entry in readNotificationColor, and the open
 * drop-down leaves its row blank. The ArrayAdapter's own list stays empty, so getCount and getItem
 * read the list given to setmDataSet. Each call inflates a fresh view and ignores convertView.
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
import com.elnotec.lade.data.utils.data.models.ViolationsModel;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;

public class ViolationTypeAdapter extends ArrayAdapter {
    Context mCTX;
    ArrayList<ViolationsModel> mDataSet;

    public ViolationTypeAdapter(@NonNull Context context, int resource) {
        // resource goes only to the superclass; the views below inflate their own layouts.
        super(context, resource);
        mCTX = context;
    }

    public void setmDataSet(ArrayList<ViolationsModel> mDataSet) {
        this.mDataSet = mDataSet;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero entries until setmDataSet is called.
        if (mDataSet != null)
            return mDataSet.size();
        else
            return 0;
    }

    @Override
    public ViolationsModel getItem(int i) {
        // mDataSet must be set before this is called.
        return mDataSet.get(i);
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mCTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.spinner_item_view, null);
        TextView Name = view.findViewById(R.id.NameTextView);
        Name.setTypeface(Utils.getInstance().geSSLight(mCTX));
        Name.setText(mDataSet.get(position).ViolationDesc);
        // Only the last entry keeps any compound drawables from spinner_item_view. Other entries
        // pass 0 for all four sides, which removes every drawable. With three types, index 2 keeps
        // them and shows in readNotificationColor.
        if (position == mDataSet.size() - 1) {
            Name.setTextColor(mCTX.getResources().getColor(R.color.readNotificationColor));
        } else {
            Name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            Name.setTextColor(mCTX.getResources().getColor(R.color.bannerTextColor));
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The placeholder's drop-down row hides its text, so it shows as an empty row while the
        // rest list their descriptions.
        if (position == mDataSet.size() - 1) {
            LayoutInflater inflater = (LayoutInflater) mCTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.spinner_dropdown_item_view, null);
            TextView Name = view.findViewById(R.id.NameTextView);
            Name.setVisibility(View.GONE);
            Name.setTypeface(Utils.getInstance().geSSLight(mCTX));

            return view;
        } else {
            LayoutInflater inflater = (LayoutInflater) mCTX.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.spinner_dropdown_item_view, null);
            TextView Name = view.findViewById(R.id.NameTextView);

            Name.setText(mDataSet.get(position).ViolationDesc);
            Name.setTextColor(mCTX.getResources().getColor(R.color.bannerTextColor));
            Name.setTypeface(Utils.getInstance().geSSLight(mCTX));

            return view;
        }
    }
}
