/*
 * Builds one row per observation question, each with the question text and a Spinner of its
 * options. setData supplies the questions. Every bind makes a fresh options adapter for that row's
 * spinner, preselects the last option and installs a selection listener. A picked option sends the
 * question's ID and description and the option's ID and description to the
 * OperationQuestionsInterface given at construction, so answers are kept by the caller rather than
 * stored here.
 */
package com.elnotec.lade.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.models.ObservationQuestionsModel;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;

public class OperationQuestionsAdapter extends RecyclerView.Adapter<OperationQuestionsAdapter.ViewHolder> implements View.OnClickListener {

    Context mCTX;
    ArrayList<ObservationQuestionsModel> mDataSet;
    private int Language = 0;

    public OperationQuestionsAdapter(Context mCTX, int Language, OperationQuestionsInterface listener) {
        this.mCTX = mCTX;
        this.Language = Language;
        mListener = listener;

    }

    public void setData(ArrayList<ObservationQuestionsModel> mDataSet){
        this.mDataSet = mDataSet;
        this.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {

    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        viewHolder.formDescriptionTextView.setText(mDataSet.get(viewHolder.getAdapterPosition()).ObservationQuestionDesc);
        // A new options adapter on each bind, so a recycled spinner never keeps the previous
        // question's options.
        ObservationQuestionOptionsArrayListAdapter optionsAdapter = new ObservationQuestionOptionsArrayListAdapter(mCTX, 1);
        viewHolder.questionValues.setAdapter(optionsAdapter);
        // Options are handed in after setAdapter; the raw ArrayList cast passes the model's option
        // list as it is.
        optionsAdapter.setmDataSet((ArrayList) mDataSet.get(viewHolder.getAdapterPosition()).ObservationQuestionsOptions);
        viewHolder.questionValues.setPopupBackgroundDrawable(mCTX.getResources().getDrawable(R.drawable.spinner_item_background));
        // Preselects the last option, so three options select index 2. An empty option list gives
        // -1.
        viewHolder.questionValues.setSelection(mDataSet.get(viewHolder.getAdapterPosition()).ObservationQuestionsOptions.size() - 1);
        // The listener is replaced on each bind and re-reads the row through getAdapterPosition,
        // so it reports the question now shown in this holder.
        viewHolder.questionValues.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Any exception from the list lookups or from the listener is caught and dropped,
                // so that selection reports nothing.
                try {
                    mListener.onAnswerSelection(mDataSet.get(viewHolder.getAdapterPosition()).ObservationQuestionID,
                            mDataSet.get(viewHolder.getAdapterPosition()).ObservationQuestionsOptions.get(i).OptionID,
                            mDataSet.get(viewHolder.getAdapterPosition()).ObservationQuestionDesc,
                            mDataSet.get(viewHolder.getAdapterPosition()).ObservationQuestionsOptions.get(i).OptionDesc);
                }catch (Exception err){

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        loadFonts(viewHolder);

    }

    private void loadFonts(final OperationQuestionsAdapter.ViewHolder viewHolder) {
        // Only the question text gets a custom font; the spinner's look comes from its options
        // adapter.
        viewHolder.formDescriptionTextView.setTypeface(Utils.getInstance().geSSMedium(mCTX));

    }

    @Override
    public OperationQuestionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_question_item, parent, false);
        return new OperationQuestionsAdapter.ViewHolder(v, viewType);
    }

    @Override
    public int getItemCount() {
        if (mDataSet != null && mDataSet.size() > 0) {
            return mDataSet.size();
        } else
            return 0;
    }

    public interface OperationQuestionsInterface {
        /**
         * Receives both IDs and both display texts for one chosen answer.
         */
        public void onAnswerSelection(String QuestionID, String AnswerID, String QuestionDescription, String OptionDescription);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView formDescriptionTextView;
        public Spinner questionValues;

        public ViewHolder(View v, int viewType) {
            super(v);
            questionValues = v.findViewById(R.id.questionValues);
            formDescriptionTextView = v.findViewById(R.id.formDescriptionTextView);
        }

    }

    OperationQuestionsInterface mListener;
}
