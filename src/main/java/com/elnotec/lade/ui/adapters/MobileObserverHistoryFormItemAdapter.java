/*
 * Binds the forms of one history section as rows showing "Station-Title", the city with the
 * formatted AnswerDate, and the comments. It inflates the same mobile_observer_report_item layout
 * as the report adapter but hides that layout's media list on every bind, since it never fills it.
 */
package com.elnotec.lade.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.models.HistoryObservations;
import com.elnotec.lade.utils.DateTimeUtils;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;

public class MobileObserverHistoryFormItemAdapter extends RecyclerView.Adapter<MobileObserverHistoryFormItemAdapter.ViewHolder> implements View.OnClickListener {

    ArrayList<HistoryObservations> mDataSet;

    Context mCTX;
    private int Language = 0;

    /**
     * One formatter per adapter, used on each bind to turn AnswerDate into display text.
     */
    DateTimeUtils mDataTimeUtils;
    public MobileObserverHistoryFormItemAdapter(Context mCTX,int language) {
        this.mCTX = mCTX;
        this.Language = language;
        mDataTimeUtils = new DateTimeUtils();
    }

    public void setData(ArrayList<HistoryObservations> data) {
        mDataSet = data;
        notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public int getItemViewType(int position) {
        // A single fixed view type, so all rows share one layout.
        return 76;
    }

    @Override
    public void onBindViewHolder(final MobileObserverHistoryFormItemAdapter.ViewHolder holder, int position) {

        // Example: Station "S1" and Title "Q2" show as "S1-Q2".
        holder.itemTitleTextView.setText(mDataSet.get(holder.getAdapterPosition()).Station+"-" +mDataSet.get(holder.getAdapterPosition()).Title);

        // City and formatted date are joined by one space.
        holder.itemDateTextView.setText(mDataSet.get(holder.getAdapterPosition()).City +" "+mDataTimeUtils.converNewsData(mDataSet.get(holder.getAdapterPosition()).AnswerDate));

        holder.itemDescriptionTextView.setText(mDataSet.get(holder.getAdapterPosition()).Comments);

        holder.mediaRecyclerView.setVisibility(View.GONE);


        loadFonts(holder);

    }

    @Override
    public MobileObserverHistoryFormItemAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mobile_observer_report_item, viewGroup, false);
        return new MobileObserverHistoryFormItemAdapter.ViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        // Null before setData, which counts as empty.
        if (mDataSet != null && mDataSet.size() > 0) {
            return mDataSet.size();
        } else {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView itemTitleTextView, itemDateTextView, itemDescriptionTextView;
        RecyclerView mediaRecyclerView;

        public ViewHolder(View v, int viewType) {
            super(v);
            itemTitleTextView = (TextView) v.findViewById(R.id.itemTitleTextView);
            itemDateTextView = (TextView) v.findViewById(R.id.itemDateTextView);
            itemDescriptionTextView = (TextView) v.findViewById(R.id.itemDescriptionTextView);

            mediaRecyclerView = (RecyclerView) v.findViewById(R.id.mediaRecyclerView);
        }
    }

    /**
     * Medium weight for the title and light for the date and description, matching the report rows
     * that share this layout.
     */
    private void loadFonts(MobileObserverHistoryFormItemAdapter.ViewHolder holder) {
        holder.itemTitleTextView.setTypeface(Utils.getInstance().geSSMedium(mCTX));
        holder.itemDateTextView.setTypeface(Utils.getInstance().geSSLight(mCTX));
        holder.itemDescriptionTextView.setTypeface(Utils.getInstance().geSSLight(mCTX));
    }

}
