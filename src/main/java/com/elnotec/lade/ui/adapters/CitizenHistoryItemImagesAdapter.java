/*
 * Supplies the image cells of one history item: one cell per string in mDataSet, all of a single
 * view type and all inflated from citizen_history_item_images. Binding does nothing, so the
 * strings only decide how many cells appear, and each cell shows its layout unchanged.
 */
package com.elnotec.lade.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnotec.lade.R;
import com.elnotec.lade.global.Constants;

import java.util.ArrayList;

public class CitizenHistoryItemImagesAdapter extends RecyclerView.Adapter<CitizenHistoryItemImagesAdapter.ViewHolder> implements View.OnClickListener {
    private int Language = 0;
    Context mCTX;
    ArrayList<String> mDataSet;

    public CitizenHistoryItemImagesAdapter(Context context, int language) {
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

        /**
         * viewType is accepted, but no view is looked up.
         */
        public ViewHolder(View view, int viewType) {
            super(view);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // There is only one type, so the named case and default share the same layout.
        switch (viewType) {
            //Images
            case Constants.CITIZEN_HISTORY_ITEM_IMAGES:
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.citizen_history_item_images, parent, false);
                break;
        }
        return new CitizenHistoryItemImagesAdapter.ViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 cells.
        if (mDataSet != null && mDataSet.size() > 0) {
            return mDataSet.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return Constants.CITIZEN_HISTORY_ITEM_IMAGES;
    }
}
