/*
 * Lists offline forms as tappable cards that reuse the observer report item layout, showing each
 * form's name and details with the date line and media strip hidden. The caller passes an
 * offlineFormInterface at construction and fills rows with setData. A tap anywhere on a row's
 * holder layout reports that row's current adapter position through onFormClick.
 */
package com.elnotec.lade.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.models.OfflineForm;
import com.elnotec.lade.utils.DateTimeUtils;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;

public class OfflineFormsAdapter extends RecyclerView.Adapter<OfflineFormsAdapter.ViewHolder> implements View.OnClickListener{

    Context mCTX;
    ArrayList<OfflineForm> mDataSet;
    DateTimeUtils mDataTimeUtils;
    private int Language = 0;

    public OfflineFormsAdapter(Context mCTX, int Language, offlineFormInterface listener) {

        this.mCTX = mCTX;
        this.Language = Language;
        mDataTimeUtils = new DateTimeUtils();
        // The listener is stored as given and called on every row tap.
        mListener = listener;
    }

    public void setData(ArrayList<OfflineForm> mDataSet){
        this.mDataSet = mDataSet;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A constant, so all rows share one view type and one recycled pool.
        return 76;
    }

    @Override
    public void onClick(View view) {

    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        viewHolder.itemTitleTextView.setText(mDataSet.get(viewHolder.getAdapterPosition()).OfflineFormName);
        // This layout also carries date and media views, so both are hidden on each bind.
        viewHolder.itemDateTextView.setVisibility(View.GONE);
        viewHolder.itemDescriptionTextView.setText(mDataSet.get(viewHolder.getAdapterPosition()).FormDetails);
        viewHolder.mediaRecyclerView.setVisibility(View.GONE);
        // Each bind replaces the previous click listener. getAdapterPosition is read at tap time,
        // so a row that has moved reports its new index, and a holder that is no longer bound
        // reports RecyclerView.NO_POSITION (-1).
        viewHolder.holderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFormClick(viewHolder.getAdapterPosition());
            }
        });
        loadFonts(viewHolder);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobile_observer_report_item, parent, false);
        return new ViewHolder(v, viewType);
    }



    @Override
    public int getItemCount() {
        if (mDataSet != null && mDataSet.size() > 0) {
            return mDataSet.size();
        } else
            return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView itemTitleTextView, itemDateTextView, itemDescriptionTextView;
        RecyclerView mediaRecyclerView;
        LinearLayout holderLayout;
        public ViewHolder(View v, int viewType) {
            super(v);
            itemTitleTextView = v.findViewById(R.id.itemTitleTextView);
            itemDateTextView = v.findViewById(R.id.itemDateTextView);
            itemDescriptionTextView = v.findViewById(R.id.itemDescriptionTextView);
            mediaRecyclerView = v.findViewById(R.id.mediaRecyclerView);
            // holderLayout is the tap target whose clicks carry the row position to mListener.
            holderLayout = v.findViewById(R.id.holderLayout);
        }

    }

    private void loadFonts(final OfflineFormsAdapter.ViewHolder viewHolder) {
        viewHolder.itemTitleTextView.setTypeface(Utils.getInstance().geSSMedium(mCTX));
        viewHolder.itemDateTextView.setTypeface(Utils.getInstance().geSSLight(mCTX));
        viewHolder.itemDescriptionTextView.setTypeface(Utils.getInstance().geSSLight(mCTX));

    }


    /**
     * Callback for row taps; position indexes the list last passed to setData.
     */
    public interface offlineFormInterface {
        public void onFormClick(int position);
    }

    offlineFormInterface mListener;
}
