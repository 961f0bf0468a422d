/*
 * Inflates one violation item layout per element of mDataSet for a list nested inside an outer
 * row. Nothing is written into the item views, so only the number of elements affects what
 * appears. The outer adapters create it and pass items through setData, which redraws the whole
 * list.
 */
package com.elnotec.lade.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnotec.lade.R;

import java.util.ArrayList;

public class MobileObserverOfflineListViolationsAdapter extends RecyclerView.Adapter<MobileObserverOfflineListViolationsAdapter.ViewHolder>
        implements View.OnClickListener {
    ArrayList<String> mDataSet;
    Context mCTX;
    private int Language = 0;

    public MobileObserverOfflineListViolationsAdapter(Context context, int language) {
        mCTX = context;
        Language = language;
    }

    /**
     * Keeps the caller's list reference and notifies so the item count is read again.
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

    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fixed_observer_offline_list_violation_recylerview_item, parent, false);
        return new ViewHolder(itemView, viewType);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero items, so no item is created before setData
        // supplies elements.
        if (mDataSet != null && mDataSet.size() > 0) {
            return mDataSet.size();
        } else {
            return 0;
        }
    }


    /**
     * One view type for all positions.
     */
    @Override
    public int getItemViewType(int position) {
        return 76;
    }

    /**
     * The holder keeps no view references; the inflated layout is shown unchanged.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView, int type) {
            super(itemView);
        }
    }
}
