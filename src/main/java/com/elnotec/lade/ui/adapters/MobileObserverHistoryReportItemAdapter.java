/*
 * Binds the violation reports of one history section as rows with a title, a city-and-date line,
 * the comments and, when media exists, a horizontal strip driven by HistoryReportsMediaAdapter.
 * The title's makeup depends on the signed-in user's type, read once from GlobalDataSingleton in
 * the constructor. Without a user it shows the same sign-in dialog as
 * MobileObserverHistoryAdapter, and getItemCount returns zero, so onBindViewHolder never reads the
 * null user. Its list arrives through setData from the enclosing history row.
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
import com.elnotec.lade.data.utils.data.models.HistoryReports;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.ui.activities.Splash;
import com.elnotec.lade.utils.DateTimeUtils;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;

public class MobileObserverHistoryReportItemAdapter extends RecyclerView.Adapter<MobileObserverHistoryReportItemAdapter.ViewHolder> implements View.OnClickListener {

    ArrayList<HistoryReports> mDataSet;

    Context mCTX;
    private int Language = 0;
    AppUser mAppUser;


    DateTimeUtils mDataTimeUtils;
    /**
     * Builds its own date formatter and reads the user once; the dialog appears only when no user
     * is signed in.
     */
    public MobileObserverHistoryReportItemAdapter(Context mCTX,int language) {
        this.mCTX = mCTX;
        this.Language = language;
        mDataTimeUtils = new DateTimeUtils();
        mAppUser = GlobalDataSingleton.instance.getAppUser();

        if(mAppUser == null){
            new AlertDialog.Builder(mCTX)
                    .setMessage(mCTX.getResources().getString(R.string.emptyAppUser))
                    .setPositiveButton(mCTX.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences sharedPreferences = MobileObserverHistoryReportItemAdapter.this.mCTX.getSharedPreferences("LADE", Context.MODE_PRIVATE);
                            SharedPreferences.Editor spEditor = sharedPreferences.edit();
                            spEditor.putBoolean("loggedIN",false);
                            // commit stores the cleared flag synchronously, before Splash is
                            // started.
                            spEditor.commit();

                            Intent intent = new Intent(MobileObserverHistoryReportItemAdapter.this.mCTX, Splash.class);
                            // NEW_TASK with CLEAR_TASK drops the task's existing activities, so
                            // Splash starts as the only screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            MobileObserverHistoryReportItemAdapter.this.mCTX.startActivity(intent);

                        } }).show();
        }

    }

    public void setData(ArrayList<HistoryReports> data) {
        mDataSet = data;
        notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so every row uses the same inflated layout.
        return 76;
    }

    @Override
    public void onBindViewHolder(final MobileObserverHistoryReportItemAdapter.ViewHolder holder, int position) {

        // Citizens see no title. Fixed observers get "Center-Violation", and any other type gets
        // "Station-Center-Violation"; for example, Station "S", Center "C" and Violation "V" give
        // "S-C-V".
        if(mAppUser.Type == UserType.Citizen) {
            holder.itemTitleTextView.setVisibility(View.GONE);
        }else if(mAppUser.Type == UserType.FixedObserver){
            holder.itemTitleTextView.setText(mDataSet.get(holder.getAdapterPosition()).Center+"-"+mDataSet.get(holder.getAdapterPosition()).Violation);
        }else{
            holder.itemTitleTextView.setText(mDataSet.get(holder.getAdapterPosition()).Station +"-"
                    +mDataSet.get(holder.getAdapterPosition()).Center+"-"
                    +mDataSet.get(holder.getAdapterPosition()).Violation);
        }

        // City followed by Date run through converNewsData, joined by one space.
        holder.itemDateTextView.setText(mDataSet.get(holder.getAdapterPosition()).City +" "+mDataTimeUtils.converNewsData(mDataSet.get(holder.getAdapterPosition()).Date));
        holder.itemDescriptionTextView.setText(mDataSet.get(holder.getAdapterPosition()).Comments);

        // Media shows as a horizontal strip with a new adapter per bind, made visible again on a
        // recycled row. With no media the strip is hidden.
        if(mDataSet.get(holder.getAdapterPosition()).HistoryMedia.size() > 0){

            HistoryReportsMediaAdapter adapter  = new HistoryReportsMediaAdapter(mCTX, 1);
            holder.mediaRecyclerView.setVisibility(View.VISIBLE);
            holder.mediaRecyclerView.setLayoutManager(new LinearLayoutManager(mCTX, LinearLayoutManager.HORIZONTAL,false));
            holder.mediaRecyclerView.setAdapter(adapter);
            // The raw cast needs HistoryMedia to hold an ArrayList at run time, and the size check
            // above needs it to be non-null.
            adapter.setData((ArrayList) mDataSet.get(holder.getAdapterPosition()).HistoryMedia);
        }else{
            holder.mediaRecyclerView.setVisibility(View.GONE);
        }

        loadFonts(holder);

    }

    @Override
    public MobileObserverHistoryReportItemAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mobile_observer_report_item, viewGroup, false);
        return new MobileObserverHistoryReportItemAdapter.ViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        // A null list, or no signed-in user (only the dialog shows), counts as empty.
        if (mAppUser != null && mDataSet != null && mDataSet.size() > 0) {
            return mDataSet.size();
        } else {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView itemTitleTextView, itemDateTextView, itemDescriptionTextView;
        public  RecyclerView mediaRecyclerView;

        public ViewHolder(View v, int viewType) {
            super(v);
            itemTitleTextView = (TextView) v.findViewById(R.id.itemTitleTextView);
            itemDateTextView = (TextView) v.findViewById(R.id.itemDateTextView);
            itemDescriptionTextView = (TextView) v.findViewById(R.id.itemDescriptionTextView);
            mediaRecyclerView  = (RecyclerView) v.findViewById(R.id.mediaRecyclerView);

        }
    }

    /**
     * Medium weight for the title and light for the date and description, matching the form rows
     * that share this layout.
     */
    private void loadFonts(MobileObserverHistoryReportItemAdapter.ViewHolder holder) {
        holder.itemTitleTextView.setTypeface(Utils.getInstance().geSSMedium(mCTX));
        holder.itemDateTextView.setTypeface(Utils.getInstance().geSSLight(mCTX));
        holder.itemDescriptionTextView.setTypeface(Utils.getInstance().geSSLight(mCTX));
    }

}
