/*
 * Shows a citizen's history as a RecyclerView whose first row is a section title and whose other
 * rows are history items, each holding a horizontal nested list of images. getItemViewType picks
 * the type from the position, onCreateViewHolder inflates the matching layout, and the ViewHolder
 * looks up only the views of that type, so the fields for the other type stay null.
 * onBindViewHolder does not read mDataSet: the list's size only sets the row count, and binding
 * sets fonts and, for item rows, the nested adapter.
 */
package com.elnotec.lade.ui.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnotec.lade.R;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;

public class CitizenHistoryAdapter extends RecyclerView.Adapter<CitizenHistoryAdapter.ViewHolder> implements View.OnClickListener {
    private int Language = 0;
    Context mCTX;
    ArrayList<String> mDataSet;

    public CitizenHistoryAdapter(Context context, int language) {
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
        public TextView locationTextView;

        public TextView citizenHistoryDate;
        public TextView citizenHistoryDescription;
        public RecyclerView historyImages;

        /**
         * An unknown viewType looks up no views, leaving every field null.
         */
        public ViewHolder(View view, int viewType) {
            super(view);
            switch (viewType) {
                //Header
                case Constants.CITIZEN_HISTORY_SECTION_TITLE_TYPE:
                    locationTextView = view.findViewById(R.id.locationTextView);
                    break;
                //Details
                case Constants.CITIZEN_HISTORY_ITEM_TYPE:
                    citizenHistoryDate = view.findViewById(R.id.citizenHistoryDate);
                    citizenHistoryDescription = view.findViewById(R.id.citizenHistoryDescription);
                    historyImages = view.findViewById(R.id.historyImages);
                    break;
            }

        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Uses the same split as getItemViewType, where position 0 is the title and any later
        // position is an item, so historyImages has been looked up here. For example, with a data
        // set of four strings, rows 1 to 3 each get their own nested adapter.
        if (holder.getAdapterPosition() > 0) {
            // A new images adapter is built on every bind and given three fixed strings, so each
            // item row shows three image cells.
            CitizenHistoryItemImagesAdapter adapter = new CitizenHistoryItemImagesAdapter(mCTX, 1);
            ArrayList<String> stringArrayList = new ArrayList<>();
            stringArrayList.add("123");
            stringArrayList.add("456");
            stringArrayList.add("789");
            // Horizontal and not reversed, so the image cells run side by side.
            holder.historyImages.setLayoutManager(new LinearLayoutManager(mCTX, LinearLayoutManager.HORIZONTAL, false));
            holder.historyImages.setAdapter(adapter);
            adapter.setData(stringArrayList);

            loadFonts(holder, Constants.CITIZEN_HISTORY_ITEM_TYPE);
            return;
        }
        loadFonts(holder, Constants.CITIZEN_HISTORY_SECTION_TITLE_TYPE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            //Header
            case Constants.CITIZEN_HISTORY_SECTION_TITLE_TYPE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.citizen_history_section_title_type, parent, false);
                break;
            //Details
            case Constants.CITIZEN_HISTORY_ITEM_TYPE:
            // Any view type other than the title falls back to the item layout.
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.citizen_history_item_type, parent, false);
                break;
        }
        return new ViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 rows.
        if (mDataSet != null && mDataSet.size() > 0) {
            return mDataSet.size();
        }
        return 0;
    }

    /**
     * viewType must match the holder's own type, because each branch dereferences views that only
     * that type looks up.
     */
    private void loadFonts(ViewHolder viewHolder, int viewType) {
        switch (viewType) {
            case Constants.CITIZEN_HISTORY_SECTION_TITLE_TYPE:
                viewHolder.locationTextView.setTypeface(Utils.getInstance().geSSLight(mCTX));
                break;
            case Constants.CITIZEN_HISTORY_ITEM_TYPE:
                viewHolder.citizenHistoryDate.setTypeface(Utils.getInstance().geSSBold(mCTX));
                viewHolder.citizenHistoryDescription.setTypeface(Utils.getInstance().geSSLight(mCTX));
                break;
        }
    }

    // The first row is the section title (74), all other rows are history items (75)
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return Constants.CITIZEN_HISTORY_SECTION_TITLE_TYPE;
        }
        return Constants.CITIZEN_HISTORY_ITEM_TYPE;
    }
}
