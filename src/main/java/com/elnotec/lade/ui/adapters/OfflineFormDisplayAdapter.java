/*
 * Shows the question and answer pairs of an offline form as read-only rows. setData hands in the
 * list and redraws. Each bind copies QuestionDesc and AnswerDesc into two text views and applies
 * the medium and light fonts from Utils.
 */
package com.elnotec.lade.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.models.OfflineFormOptions;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;

public class OfflineFormDisplayAdapter extends RecyclerView.Adapter<OfflineFormDisplayAdapter.ViewHolder> implements View.OnClickListener{

    Context mCTX;
    ArrayList<OfflineFormOptions> mDataSet;

    private int Language = 0;

    public OfflineFormDisplayAdapter(Context mCTX, int Language) {

        this.mCTX = mCTX;
        this.Language = Language;

    }

    public void setData(ArrayList<OfflineFormOptions> mDataSet){
        this.mDataSet = mDataSet;
        this.notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // The first row gets a view type of its own, so RecyclerView keeps the holder for position
        // 0 out of the pool shared by later rows. onCreateViewHolder still inflates the same
        // layout for both types.
        if (position == 0)
            return 74;
        else
            return 75;
    }

    @Override
    public void onClick(View view) {

    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // The row is read through getAdapterPosition. In loadFonts the question gets the medium
        // font and the answer the light one.
        viewHolder.questionTextView.setText(mDataSet.get(viewHolder.getAdapterPosition()).QuestionDesc);
        viewHolder.answerTextView.setText(mDataSet.get(viewHolder.getAdapterPosition()).AnswerDesc);
        loadFonts(viewHolder);

    }

    private void loadFonts(final OfflineFormDisplayAdapter.ViewHolder viewHolder) {
        viewHolder.questionTextView.setTypeface(Utils.getInstance().geSSMedium(mCTX));
        viewHolder.answerTextView.setTypeface(Utils.getInstance().geSSLight(mCTX));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_form_adapter_item_view, parent, false);
        return new ViewHolder(v, viewType);
    }


    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so onBindViewHolder never reads a null mDataSet.
        if (mDataSet != null && mDataSet.size() > 0) {
            return mDataSet.size();
        } else
            return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView questionTextView, answerTextView;

        public ViewHolder(View v, int viewType) {
            super(v);
            answerTextView = v.findViewById(R.id.answerTextView);
            questionTextView = v.findViewById(R.id.questionTextView);

        }

    }


}
