/*
 * Adapts a list of strings into report rows for a list nested inside an outer row, inflating one
 * item layout with a title and a description per element. Binding only sets typefaces: a medium
 * weight for the title and a light weight for the description. No text from mDataSet is written
 * into the views, so only the list's size changes what appears.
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

public class MobileObserverOfflineListReportItemAdapter extends RecyclerView.Adapter<MobileObserverOfflineListReportItemAdapter.ViewHolder>
        implements View.OnClickListener {
    ArrayList<String> mDataSet;
    Context mCTX;
    private int Language = 0;


    public MobileObserverOfflineListReportItemAdapter(Context context, int language) {
        mCTX = context;
        Language = language;

    }

    /**
     * Stores the reference and redraws; a null list shows no items.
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



        // Typefaces are reapplied on each bind because holders are recycled between positions.
        loadFonts(viewHolder);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView;

        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fixed_observer_offline_list_report_recylerview_item, parent, false);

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

        viewHolder.itemTitleTextView.setTypeface(Utils.getInstance().geSSMedium(mCTX));

        viewHolder.itemDescriptionTextView.setTypeface(Utils.getInstance().geSSLight(mCTX));

    }


    /**
     * Every position returns the same view type, so all holders are interchangeable.
     */
    @Override
    public int getItemViewType(int position) {
        return 76;
    }

    /**
     * Finds the title and description views once, when the item layout is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView itemTitleTextView;
        public TextView itemDescriptionTextView;


        public ViewHolder(View viewItem, int type) {
            super(viewItem);

            itemTitleTextView = (TextView) viewItem.findViewById(R.id.itemTitleTextView);
            itemDescriptionTextView = (TextView) viewItem.findViewById(R.id.itemDescriptionTextView);


        }
    }

}
