/*
 * Builds an outer list whose rows each hold two tabs over two nested lists. For every bound row,
 * onBindViewHolder creates a new MobileObserverOfflineListViolationsAdapter and a new
 * MobileObserverOfflineListReportItemAdapter. It fills both from the same fixed three-item list
 * built inside the method, not from mDataSet. It also wires the two tab TextViews so that only one
 * nested list is visible at a time. mDataSet only sets how many rows exist, and until setData gets
 * a non-empty list getItemCount returns zero and nothing is bound.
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

public class MobileObserverOfflineListAdapter extends RecyclerView.Adapter<MobileObserverOfflineListAdapter.ViewHolder>
        implements View.OnClickListener {
    /**
     * Row source; only its size is read, by getItemCount.
     */
    ArrayList<String> mDataSet;
    Context mCTX;
    private int Language = 0;


    public MobileObserverOfflineListAdapter(Context context, int language) {
        mCTX = context;
        Language = language;

    }

    /**
     * Replaces the stored list reference and redraws every row; a null or empty list gives zero
     * rows.
     */
    public void setData(ArrayList<String> mDataSet) {
        this.mDataSet = mDataSet;

        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // New nested adapters are made on each bind, so a recycled row never keeps the nested
        // adapters or items from its earlier position.
        MobileObserverOfflineListViolationsAdapter violationsAdapter;
        violationsAdapter = new MobileObserverOfflineListViolationsAdapter(mCTX, 1);
        ArrayList<String> strings = new ArrayList<>();
        strings.add("123");
        strings.add("456");
        strings.add("789");
        // A RecyclerView lays out nothing without a layout manager, so each nested list gets a
        // vertical LinearLayoutManager before its adapter.
        viewHolder.violationsRecyclerView.setLayoutManager(new LinearLayoutManager(mCTX));
        viewHolder.violationsRecyclerView.setAdapter(violationsAdapter);
        violationsAdapter.setData(strings);

        MobileObserverOfflineListReportItemAdapter reportsAdapter;
        reportsAdapter = new MobileObserverOfflineListReportItemAdapter(mCTX, 1);
        viewHolder.reportsRecyclerView.setLayoutManager(new LinearLayoutManager(mCTX));
        viewHolder.reportsRecyclerView.setAdapter(reportsAdapter);
        reportsAdapter.setData(strings);

        // Every bind resets the row to the violations tab, because a recycled holder may still be
        // showing the reports list from its last use.
        viewHolder.violationsTab.setActivated(true);
        viewHolder.violationsRecyclerView.setVisibility(View.VISIBLE);
        viewHolder.formsTab.setActivated(false);
        viewHolder.reportsRecyclerView.setVisibility(View.GONE);
        // The two listeners mirror each other: each activates its own tab and shows its list while
        // deactivating and hiding the other, so exactly one nested list is visible.
        viewHolder.violationsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.violationsTab.setActivated(true);
                viewHolder.violationsRecyclerView.setVisibility(View.VISIBLE);
                viewHolder.formsTab.setActivated(false);
                viewHolder.reportsRecyclerView.setVisibility(View.GONE);
            }
        });
        viewHolder.formsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.violationsTab.setActivated(false);
                viewHolder.violationsRecyclerView.setVisibility(View.GONE);
                viewHolder.formsTab.setActivated(true);
                viewHolder.reportsRecyclerView.setVisibility(View.VISIBLE);
            }
        });


        // Typefaces are set on both tabs on every bind, whichever recycled holder arrives.
        loadFonts(viewHolder);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mobile_observer_item_type, parent, false);
        // viewType is always Constants.MOBILE_OBSERVER_ITEM_TYPE, and the holder constructor does
        // not use it.
        return new ViewHolder(itemView, viewType);
    }

    @Override
    public int getItemCount() {

        if (mDataSet != null && mDataSet.size() > 0) {
            return mDataSet.size();
        } else {
            return 0;
        }
    }

    private void loadFonts(ViewHolder viewHolder) {

        viewHolder.formsTab.setTypeface(Utils.getInstance().geSSMedium(mCTX));

        viewHolder.violationsTab.setTypeface(Utils.getInstance().geSSMedium(mCTX));

    }


    /**
     * One view type for every position, so all holders come from the same layout and any holder
     * can be recycled into any row.
     */
    @Override
    public int getItemViewType(int position) {
        return Constants.MOBILE_OBSERVER_ITEM_TYPE;
    }

    /**
     * Looks up the two nested lists and the two tab labels once per inflated row, so binding does
     * no view searches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView violationsRecyclerView;
        public RecyclerView reportsRecyclerView;
        public TextView violationsTab;
        public TextView formsTab;

        public ViewHolder(View itemView, int type) {
            super(itemView);

            violationsRecyclerView = (RecyclerView) itemView.findViewById(R.id.violationsRecyclerView);
            reportsRecyclerView = (RecyclerView) itemView.findViewById(R.id.reportsRecyclerView);
            violationsTab = (TextView) itemView.findViewById(R.id.violationsTab);
            formsTab = (TextView) itemView.findViewById(R.id.formsTab);


        }
    }
}
