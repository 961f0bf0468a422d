/*
 * Shows observation operations as RecyclerView rows, one label per ObservationModel. Each label
 * carries the model's title, a background colour taken from the model and a bold font. setData
 * swaps the list and redraws. Taps on a label are passed to the listener as the row's adapter
 * position.
 */
package com.elnotec.lade.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.models.ObservationModel;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;

public class ElectionObservationOperationsAdapter extends RecyclerView.Adapter<ElectionObservationOperationsAdapter.ViewHolder> implements View.OnClickListener {
    Context mCTX;

    private int Language = 0;
    /**
     * Receives the position of each tapped label. It is called with no null check, so it has to be
     * set.
     */
    ElectionObservationOperationAdapterInterface mListener;

    /**
     * Null until setData runs; getItemCount then reports zero rows.
     */
    ArrayList<ObservationModel> mDataSet;

    public ElectionObservationOperationsAdapter(Context ctx,int language, ElectionObservationOperationAdapterInterface listener) {
        this.mCTX = ctx;
        this.Language = language;
        mListener = listener;
    }

    public void setData(ArrayList<ObservationModel> operationsArrayList) {
        this.mDataSet = operationsArrayList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Reads the item through getAdapterPosition, the holder's current position, rather than
        // the position argument.
        holder.operationName.setText(mDataSet.get(holder.getAdapterPosition()).ObservationTitle);
        // ObservationItemColor goes to Color.parseColor, for example "#FF0000". A null or
        // malformed value is logged, and the label gets no colour rather than a recycled row's.
        try {
            holder.operationName.setBackgroundColor(Color.parseColor(mDataSet.get(holder.getAdapterPosition()).ObservationItemColor));
        } catch (Exception ex) {
            Log.e("LADE", "Error at...", ex);
            holder.operationName.setBackgroundColor(Color.TRANSPARENT);
        }
        // A new listener is set at each bind. It reads the position when the tap happens, so it
        // follows rows that moved since binding.
        holder.operationName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onItemClick(holder.getAdapterPosition());
            }
        });
        loadFonts(holder);
    }

    private void loadFonts(ViewHolder holder) {
        holder.operationName.setTypeface(Utils.getInstance().geSSBold(mCTX));
    }

    @Override
    public void onClick(View view) {

    }

    @NonNull
    @Override
    public ElectionObservationOperationsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent and attachToRoot false, so the row gets the RecyclerView's
        // layout params without being added to the parent here.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.election_observation_operation_item, parent, false);
        return new ElectionObservationOperationsAdapter.ViewHolder(v, viewType);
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
     * Holds the single label each row shows; the viewType argument is not read.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView operationName;

        public ViewHolder(View v, int viewType) {
            super(v);
            operationName = (TextView) v.findViewById(R.id.operationName);
        }
    }


    public interface ElectionObservationOperationAdapterInterface {
        void onItemClick(int position);
    }
}
