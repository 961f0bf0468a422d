/*
 * Shows a report's media items as RecyclerView thumbnails, loaded with Glide from each
 * HistoryMedia's Link. A play icon is shown for every item whose Type is not "1". All rows share
 * one view type and one layout. setData swaps the list by reference and redraws.
 */
package com.elnotec.lade.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.models.HistoryMedia;
import com.elnotec.lade.global.Constants;

import java.util.ArrayList;

public class HistoryReportsMediaAdapter extends RecyclerView.Adapter<HistoryReportsMediaAdapter.ViewHolder> implements View.OnClickListener {
    Context mCTX;

    private int Language = 0;


    /**
     * Null until setData runs; getItemCount then reports zero rows.
     */
    ArrayList<HistoryMedia> mDataSet;

    public HistoryReportsMediaAdapter(Context ctx,int language) {
        this.mCTX = ctx;
        this.Language = language;
    }

    public void setData(ArrayList<HistoryMedia> historyArrayList) {
        this.mDataSet = historyArrayList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryReportsMediaAdapter.ViewHolder holder, int position) {

        // Loads by the holder's current adapter position. Glide's into() replaces any earlier load
        // into the recycled thumbnail.
        Glide.with(mCTX).load(mDataSet.get(holder.getAdapterPosition()).Link).into(holder.mediaThumbnail);

        // Type "1" has no play icon; other types show it on top of the thumbnail
        if(mDataSet.get(holder.getAdapterPosition()).Type.equals("1")) {
            holder.playIcon.setVisibility(View.GONE);
        } else {
            holder.playIcon.setVisibility(View.VISIBLE);
            // bringToFront raises the icon above its siblings in the parent, so the thumbnail
            // cannot cover it.
            holder.playIcon.bringToFront();
        }

    }

    @NonNull
    @Override
    public HistoryReportsMediaAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.citizen_history_item_images, parent, false);
        return new HistoryReportsMediaAdapter.ViewHolder(v, viewType);
    }

    @Override
    public int getItemCount() {
        //Check if we have data, if we do we return values, otherwise 0
        if (mDataSet != null && mDataSet.size() > 0) {
            return mDataSet.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns one constant for every position, so all rows recycle within one pool.
        return Constants.CITIZEN_HISTORY_ITEM_IMAGES;
    }

    @Override
    public void onClick(View view) {

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mediaThumbnail;
        ImageView playIcon;

        public ViewHolder(View v, int viewType) {
            super(v);
            mediaThumbnail = (ImageView) v.findViewById(R.id.mediaThumbnail);
            playIcon = (ImageView) v.findViewById(R.id.playIcon);
        }
    }
}
