/*
 * Lists offline citizen entries, one row per string in mDataSet, each row holding text views and a
 * nested vertical list built by CitizenOfflineListRecyclerviewItemsAdapter. Binding does not read
 * the row's string; it attaches a fresh nested adapter with three fixed strings and then applies
 * fonts. Every position has the same view type, so onCreateViewHolder always inflates
 * citizen_offline_list_item.
 */
package com.elnotec.lade.ui.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnotec.lade.R;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;

public class CitizenOfflineListAdapter extends RecyclerView.Adapter<CitizenOfflineListAdapter.ViewHolder> implements View.OnClickListener {
    private int Language = 0;
    Context mCTX;
    ArrayList<String> mDataSet;

    public CitizenOfflineListAdapter(Context context, int language) {
        mCTX = context;
        Language = language;
    }

    public void setData(ArrayList<String> dataSet) {
        mDataSet = dataSet;
        this.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView citizenLocationTextView;
        public TextView violationTextView;
        public RecyclerView offlineItemRecyclerView;

        public ViewHolder(View view, int viewType) {
            super(view);
            //citizen_offline_list_item
            citizenLocationTextView = view.findViewById(R.id.citizenLocationTextView);
            violationTextView = view.findViewById(R.id.citizenLocationTextView);
            offlineItemRecyclerView = view.findViewById(R.id.offlineItemRecyclerView);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind creates a new nested adapter, so a recycled row drops the one it held before;
        // the three strings appear as three rows in the nested list.
        CitizenOfflineListRecyclerviewItemsAdapter adapter = new CitizenOfflineListRecyclerviewItemsAdapter(mCTX, 1);
        ArrayList<String> stringArrayList = new ArrayList<>();
        stringArrayList.add("123");
        stringArrayList.add("456");
        stringArrayList.add("789");
        // A LinearLayoutManager given only a context lays the nested rows out vertically.
        holder.offlineItemRecyclerView.setLayoutManager(new LinearLayoutManager(mCTX));

        holder.offlineItemRecyclerView.setAdapter(adapter);
        // setData runs after setAdapter and calls notifyDataSetChanged, which redraws the nested
        // list with the three strings.
        adapter.setData(stringArrayList);

        loadFonts(holder);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            //citizen_offline_list_item
            case Constants.CITIZEN_OFFLINE_LIST_ITEM_TYPE:
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.citizen_offline_list_item, parent, false);
                break;
        }
        return new ViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 rows.
        if (mDataSet != null && mDataSet.size() > 0) {
            return mDataSet.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return Constants.CITIZEN_OFFLINE_LIST_ITEM_TYPE;
    }

    private void loadFonts(ViewHolder viewHolder){
        viewHolder.citizenLocationTextView.setTypeface(Utils.getInstance().geSSLight(mCTX));
        viewHolder.violationTextView.setTypeface(Utils.getInstance().geSSMedium(mCTX));
    }
}
