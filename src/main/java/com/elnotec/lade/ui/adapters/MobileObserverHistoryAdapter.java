/*
 * Lists history sections, one row per HistorySection, with the district as the title and two tabs
 * that switch between nested lists: violations from ReportsList and forms from ObservationsList.
 * Each bind builds fresh MobileObserverHistoryReportItemAdapter and
 * MobileObserverHistoryFormItemAdapter instances and hands them the section's lists. The signed-in
 * AppUser is read once from GlobalDataSingleton in the constructor. Without one, a dialog sends
 * the user back to Splash and getItemCount stays at zero, which keeps onBindViewHolder from
 * reading the null user. Citizens see no tabs, only the violations list.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.enums.UserType;
import com.elnotec.lade.data.utils.data.models.AppUser;
import com.elnotec.lade.data.utils.data.models.HistorySection;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.ui.activities.Splash;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;

public class MobileObserverHistoryAdapter extends RecyclerView.Adapter<MobileObserverHistoryAdapter.ViewHolder> implements View.OnClickListener {

    ArrayList<HistorySection> mDataSet;
    /**
     * Read only in the constructor, so a user signed in after construction is not picked up by
     * this adapter.
     */
    AppUser mAppUser;

    /**
     * Holds the shown sign-in dialog; assigned only when no user was found.
     */
    AlertDialog Dialog;

    private int Language = 0;

    Context mCTX;

    public MobileObserverHistoryAdapter(Context mCTX, int language) {
        this.mCTX = mCTX;
        this.Language = language;
        mAppUser = GlobalDataSingleton.instance.getAppUser();
        // With no signed-in user the adapter is still built but has no rows. The dialog's OK clears
        // the login flag and restarts at Splash.
        if(mAppUser == null){
            Dialog =  new android.support.v7.app.AlertDialog.Builder(mCTX)
                    .setMessage(mCTX.getResources().getString(R.string.emptyAppUser))
                    .setPositiveButton(mCTX.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences sharedPreferences = MobileObserverHistoryAdapter.this.mCTX.getSharedPreferences("LADE", Context.MODE_PRIVATE);
                            SharedPreferences.Editor spEditor = sharedPreferences.edit();
                            spEditor.putBoolean("loggedIN",false);
                            // commit writes the cleared flag synchronously, before the activity
                            // switch below, instead of in the background as apply would.
                            spEditor.commit();

                            Intent intent = new Intent(MobileObserverHistoryAdapter.this.mCTX, Splash.class);
                            // CLEAR_TASK takes effect only together with NEW_TASK: the task's
                            // current activities are dropped and Splash becomes the sole screen,
                            // and NEW_TASK also lets mCTX be a non-activity context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            MobileObserverHistoryAdapter.this.mCTX.startActivity(intent);

                        } }).show();
        }
    }

    public void setData(ArrayList<HistorySection> data){
        mDataSet = data;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type, so all rows use the one inflated layout.
        return Constants.MOBILE_OBSERVER_ITEM_TYPE;
    }

    @Override
    public void onBindViewHolder(final MobileObserverHistoryAdapter.ViewHolder viewHolder, final int position) {

        viewHolder.titleTextView.setText(mDataSet.get(viewHolder.getAdapterPosition()).SectionDistrict);

        // Tab labels carry the list sizes: a section with 3 reports and 5 observations reads
        // "<violations label> - 3" and "<reports label> - 5".
        viewHolder.violationsTab.setText(mCTX.getResources().getString(R.string.violations_tab)
                +" - "+String.valueOf(mDataSet.get(viewHolder.getAdapterPosition()).ReportsList.size()));

        viewHolder.formsTab.setText(mCTX.getResources().getString(R.string.reports_tab)
                 +" - "+String.valueOf(mDataSet.get(viewHolder.getAdapterPosition()).ObservationsList.size()));

        // A new child adapter on every bind replaces the recycled row's nested list outright,
        // instead of reusing the previous section's adapter.
        MobileObserverHistoryReportItemAdapter violationsAdapter = new MobileObserverHistoryReportItemAdapter(mCTX , 1);
        viewHolder.violationsRecyclerView.setLayoutManager(new LinearLayoutManager(mCTX));
        viewHolder.violationsRecyclerView.setAdapter(violationsAdapter);
        // The raw cast needs ReportsList to hold an ArrayList at run time, or a ClassCastException
        // is thrown; ObservationsList below needs the same.
        violationsAdapter.setData((ArrayList) mDataSet.get(viewHolder.getAdapterPosition()).ReportsList);

        MobileObserverHistoryFormItemAdapter reportsAdapter = new MobileObserverHistoryFormItemAdapter(mCTX , 1);
        viewHolder.reportsRecyclerView.setLayoutManager(new LinearLayoutManager(mCTX));
        viewHolder.reportsRecyclerView.setAdapter(reportsAdapter);
        reportsAdapter.setData((ArrayList) mDataSet.get(viewHolder.getAdapterPosition()).ObservationsList);

        // Only the tab headers are hidden for citizens. The default state below still shows the
        // violations list, so citizens see violations and never the forms list.
        if(mAppUser.Type == UserType.Citizen){
            viewHolder.violationsTab.setVisibility(View.GONE);
            viewHolder.formsTab.setVisibility(View.GONE);
            viewHolder.tabsContainer.setVisibility(View.GONE);
        }

        // Reset on every bind because holders are recycled; without it, a row could open on the
        // forms tab left selected by the section it showed before.
        viewHolder.violationsTab.setActivated(true);
        viewHolder.violationsRecyclerView.setVisibility(View.VISIBLE);
        viewHolder.formsTab.setActivated(false);
        viewHolder.reportsRecyclerView.setVisibility(View.GONE);

        // Each tab listener sets both activated states and shows exactly one of the two nested
        // lists, so the pair stays mutually exclusive.
        viewHolder.violationsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.violationsTab.setActivated(true);
                viewHolder.violationsRecyclerView.setVisibility(View.VISIBLE);
                viewHolder.formsTab.setActivated(false);
                viewHolder.reportsRecyclerView.setVisibility(View.GONE);
            }
        });

        viewHolder.formsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.violationsTab.setActivated(false);
                viewHolder.violationsRecyclerView.setVisibility(View.GONE);
                viewHolder.formsTab.setActivated(true);
                viewHolder.reportsRecyclerView.setVisibility(View.VISIBLE);
            }
        });

        loadFonts(viewHolder);

    }

    @Override
    public MobileObserverHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mobile_observer_item_type, viewGroup, false);
        return new MobileObserverHistoryAdapter.ViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        // With no signed-in user only the dialog shows: no rows are bound.
        if (mAppUser != null && mDataSet != null && mDataSet.size() > 0) {
            return mDataSet.size();
        } else {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView violationsRecyclerView;
        public RecyclerView reportsRecyclerView;

        public TextView violationsTab,formsTab ,titleTextView;

        public LinearLayout tabsContainer;

        public ViewHolder(View v, int viewType) {
            super(v);
            violationsRecyclerView = (RecyclerView) v.findViewById(R.id.violationsRecyclerView);
            reportsRecyclerView = (RecyclerView) v.findViewById(R.id.reportsRecyclerView);

            violationsTab = (TextView) v.findViewById(R.id.violationsTab);
            formsTab = (TextView) v.findViewById(R.id.formsTab);
            titleTextView = (TextView) v.findViewById(R.id.titleTextView);

            tabsContainer = (LinearLayout) v.findViewById(R.id.tabsContainer);
        }
    }

    /**
     * Both tab labels use the bold typeface; the title keeps the layout's own.
     */
    private void loadFonts(MobileObserverHistoryAdapter.ViewHolder holder) {
        holder.formsTab.setTypeface(Utils.getInstance().geSSBold(mCTX));
        holder.violationsTab.setTypeface(Utils.getInstance().geSSBold(mCTX));
    }

}
