/*
 * Lists fixed-observer history entries, one row per string in the list passed to setData, each row
 * inflated from fixed_observer_item_type. Binding does nothing, so rows show the layout as
 * inflated. The strings only decide how many rows there are.
 */
package com.elnotec.lade.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnotec.lade.R;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;

public class FixedObserverHistoryAdapter extends RecyclerView.Adapter<FixedObserverHistoryAdapter.ViewHolder> implements View.OnClickListener {
    Context mCTX;

    private int Language = 0;

    /**
     * Null until setData runs; getItemCount then gives zero.
     */
    ArrayList<String> mDataSet;

    public FixedObserverHistoryAdapter(Context ctx, int language) {
        this.mCTX = ctx;
        this.Language = language;
    }

    /**
     * Stores the list by reference and redraws every row.
     */
    public void setData(ArrayList<String> historyArrayList) {
        this.mDataSet = historyArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FixedObserverHistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fixed_observer_item_type, parent, false);
        return new FixedObserverHistoryAdapter.ViewHolder(v, viewType);
    }

    @Override
    public int getItemCount() {
        //Check if we have data, if we do we return values, otherwise 0
        if (mDataSet != null && mDataSet.size() > 0) {
            return mDataSet.size();
        }
        return 0;
    }

    /**
     * Sets the bold font on the two tab labels of a row.
     */
    private void loadFonts(ViewHolder holder) {
        holder.formsTab.setTypeface(Utils.getInstance().geSSBold(mCTX));
        holder.violationsTab.setTypeface(Utils.getInstance().geSSBold(mCTX));
    }

    @Override
    public int getItemViewType(int position) {
        // Returns one constant for every position, so all rows share a single pool of recycled
        // holders.
        return Constants.FIXED_OBSERVE_ITEM_TYPE;
    }

    @Override
    public void onBindViewHolder(@NonNull FixedObserverHistoryAdapter.ViewHolder holder, int position) {


    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Finds two nested RecyclerViews and two tab labels in the row; the viewType argument is not
     * read.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView violationsRecyclerView;
        public RecyclerView reportsRecyclerView;
        public TextView violationsTab;
        public TextView formsTab;

        public ViewHolder(View v, int viewType) {
            super(v);
            violationsRecyclerView = (RecyclerView) v.findViewById(R.id.violationsRecyclerView);
            reportsRecyclerView = (RecyclerView) v.findViewById(R.id.reportsRecyclerView);
            violationsTab = (TextView) v.findViewById(R.id.violationsTab);
            formsTab = (TextView) v.findViewById(R.id.formsTab);

        }
    }
}
