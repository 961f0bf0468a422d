/*
 * Each string in mDataSet becomes one row whose violationDescription text is that string, set in
 * the medium typeface. setData replaces the list and refreshes it, and getItemCount gives 0 until
 * a non-empty list arrives.
 */
package com.elnotec.lade.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnotec.lade.R;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;

/**
 * Adapter for the nested list inside each offline row. There is one row per string, shown as the
 * row's text.
 */
public class CitizenOfflineListRecyclerviewItemsAdapter extends RecyclerView.Adapter<CitizenOfflineListRecyclerviewItemsAdapter.ViewHolder> implements View.OnClickListener {
    private int Language = 0;
    Context mCTX;
    ArrayList<String> mDataSet;

    public CitizenOfflineListRecyclerviewItemsAdapter(Context context, int language) {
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
        public TextView violationDescription;

        public ViewHolder(View view, int viewType) {
            super(view);
            // This is the only view looked up, and both onBindViewHolder and loadFonts rely on it.
            violationDescription = view.findViewById(R.id.violationDescription);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position indexes mDataSet directly. The method is only called for positions below
        // getItemCount, which is 0 while the list is null, so the list is non-null here.
        holder.violationDescription.setText(mDataSet.get(position));
        loadFonts(holder);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //citizen_offline_recylerview_item
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.citizen_offline_recylerview_item, parent, false);
        return new ViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 rows, so no row is bound before data arrives.
        if (mDataSet != null && mDataSet.size() > 0) {
            return mDataSet.size();
        }
        return 0;
    }

    private void loadFonts(ViewHolder viewHolder) {
       viewHolder.violationDescription.setTypeface(Utils.getInstance().geSSMedium(mCTX));
    }
}
