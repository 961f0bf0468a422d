/*
 * Lists offline violation records for an observer screen, one row per record with a title, comment
 * text and an optional strip of media. The constructor reads the app user from GlobalDataSingleton
 * once, and rows arrive later through setData. getItemCount returns zero until both a user and a
 * non-empty list exist, so onBindViewHolder only runs with both present. Each bind fills the
 * mobile_observer_report_item layout, hides the date line and reapplies the fonts from Utils.
 */
package com.elnotec.lade.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.enums.UserType;
import com.elnotec.lade.data.utils.data.models.AppUser;
import com.elnotec.lade.data.utils.data.models.OfflineViolationRecord;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.ui.activities.Splash;
import com.elnotec.lade.utils.DateTimeUtils;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;

public class ObserverOfflineViolations extends RecyclerView.Adapter<ObserverOfflineViolations.ViewHolder> implements View.OnClickListener{

    Context mCTX;
    ArrayList<OfflineViolationRecord> mDataSet;
    DateTimeUtils mDataTimeUtils;
    private int Language = 0;
    AppUser mAppUser;

    public ObserverOfflineViolations(Context mCTX, int Language) {

        this.mCTX = mCTX;
        this.Language = Language;
        mDataTimeUtils = new DateTimeUtils();
        // The user is read once here, and every bind uses this reference; replacing the
        // singleton's user later does not change this field.
        mAppUser = GlobalDataSingleton.instance.getAppUser();
        // With no app user, this shows a dialog whose button clears "loggedIN" and returns to
        // Splash. The adapter is still built and returned either way, with no rows.
        if (mAppUser == null) {
            Dialog = new AlertDialog.Builder(mCTX)
                    .setMessage(mCTX.getResources().getString(R.string.emptyAppUser))
                    .setPositiveButton(mCTX.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The "loggedIN" flag lives in the private "LADE" preferences; commit
                            // writes it synchronously, so it is stored before Splash starts.
                            SharedPreferences mPrefs = mCTX.getSharedPreferences("LADE", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mPrefs.edit();
                            editor.putBoolean("loggedIN", false);
                            editor.commit();
                            Intent myIntent = new Intent(mCTX, Splash.class);
                            // NEW_TASK lets startActivity work when mCTX is not an Activity;
                            // CLEAR_TASK drops the existing back stack, so Back cannot return to
                            // this screen.
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mCTX.startActivity(myIntent);
                        }
                    })
                    .show();
        }
    }

    /**
     * Keeps the caller's list by reference and redraws every row; passing null leaves zero rows.
     */
    public void setData(ArrayList<OfflineViolationRecord> mDataSet){
        this.mDataSet = mDataSet;
        this.notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // A constant, so every row shares one view type and one recycled pool; onCreateViewHolder
        // passes it to the holder, which ignores it.
        return 76;
    }

    @Override
    public void onClick(View view) {

    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // The title joins the centre and violation names with a hyphen, so "North" and "Speeding"
        // give "North-Speeding". The row is re-read through getAdapterPosition rather than the
        // position argument.
        viewHolder.itemTitleTextView.setText(mDataSet.get(viewHolder.getAdapterPosition()).CenterName + "-" + mDataSet.get(viewHolder.getAdapterPosition()).ViolationName);



        // Nothing sets the title back to VISIBLE, which holds because every holder in this adapter
        // is checked against the same mAppUser.
        if (mAppUser.Type == UserType.Citizen) {
            viewHolder.itemTitleTextView.setVisibility(View.GONE);
        }
        viewHolder.itemDateTextView.setVisibility(View.GONE);
        viewHolder.itemDescriptionTextView.setText(mDataSet.get(viewHolder.getAdapterPosition()).ViolationComments);
        // Each bind with media shows the media list with a fresh horizontal media adapter. Rows
        // with an empty MediaList hide the media list instead.
        if (mDataSet.get(viewHolder.getAdapterPosition()).MediaList.size() > 0) {
            HistoryReportsMediaAdapter mediaAdapter = new HistoryReportsMediaAdapter(mCTX, 1);
            // Set VISIBLE explicitly because a recycled holder may come from a row whose media
            // list was hidden.
            viewHolder.mediaRecyclerView.setVisibility(View.VISIBLE);
            viewHolder.mediaRecyclerView.setLayoutManager(new LinearLayoutManager(mCTX, LinearLayoutManager.HORIZONTAL, false));
            viewHolder.mediaRecyclerView.setAdapter(mediaAdapter);
            mediaAdapter.setData((ArrayList) mDataSet.get(viewHolder.getAdapterPosition()).MediaList);
        } else {
            viewHolder.mediaRecyclerView.setVisibility(View.GONE);
        }
        // Fonts are reapplied on every bind, not once per holder.
        loadFonts(viewHolder);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobile_observer_report_item, parent, false);
        return new ViewHolder(v, viewType);
    }



    @Override
    public int getItemCount() {
        // A null list, an empty list and no app user (only the dialog shows) all give zero rows.
        if (mAppUser != null && mDataSet != null && mDataSet.size() > 0) {
            return mDataSet.size();
        } else
            return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView itemTitleTextView, itemDateTextView, itemDescriptionTextView;
        public RecyclerView mediaRecyclerView;

        public ViewHolder(View v, int viewType) {
            super(v);
            // Views are looked up once per holder so binds do not repeat findViewById.
            itemTitleTextView = v.findViewById(R.id.itemTitleTextView);
            itemDateTextView = v.findViewById(R.id.itemDateTextView);
            itemDescriptionTextView = v.findViewById(R.id.itemDescriptionTextView);
            mediaRecyclerView = v.findViewById(R.id.mediaRecyclerView);
        }

    }

    /**
     * Holds the dialog shown by the constructor when there is no app user; it stays null
     * otherwise.
     */
    AlertDialog Dialog;

    private void loadFonts(final ObserverOfflineViolations.ViewHolder viewHolder) {
        viewHolder.itemTitleTextView.setTypeface(Utils.getInstance().geSSMedium(mCTX));
        viewHolder.itemDateTextView.setTypeface(Utils.getInstance().geSSLight(mCTX));
        viewHolder.itemDescriptionTextView.setTypeface(Utils.getInstance().geSSLight(mCTX));

    }


}
