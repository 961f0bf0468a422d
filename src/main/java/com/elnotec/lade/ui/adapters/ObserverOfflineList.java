/*
 * Shows one row per OfflineSection, each with the section's district name and two tabs labelled
 * with counts, over nested ObserverOfflineViolations and OfflineFormsAdapter lists. The
 * constructor reads the current AppUser from GlobalDataSingleton. If there is none, it shows a
 * dialog whose OK button clears the logged-in flag and restarts at Splash on a cleared task, and
 * getItemCount stays zero so no row is ever bound. For citizen users the tabs and their container
 * are hidden on bind, which leaves only the violations list. Tapping a form opens
 * OfflineFormDisplay with that form as the "data" extra.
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
import com.elnotec.lade.data.utils.data.models.OfflineSection;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.ui.activities.OfflineFormDisplay;
import com.elnotec.lade.ui.activities.Splash;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;

public class ObserverOfflineList extends RecyclerView.Adapter<ObserverOfflineList.ViewHolder>
        implements View.OnClickListener {
    ArrayList<OfflineSection> mDataSet;
    Context mCTX;
    private int Language = 0;
    /**
     * Read once, in the constructor; onBindViewHolder and getItemCount use this reference.
     */
    AppUser mAppUser;
    /**
     * Assigned only when no user was found, and holds the dialog the constructor shows.
     */
    AlertDialog Dialog;

    public ObserverOfflineList(Context context, int language) {
        mCTX = context;
        Language = language;
        mAppUser = GlobalDataSingleton.instance.getAppUser();
        if (mAppUser == null) {
            //show alert dialog end user session
            Dialog = new AlertDialog.Builder(mCTX)
                    .setMessage(mCTX.getResources().getString(R.string.emptyAppUser))
                    .setPositiveButton(mCTX.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // commit writes synchronously, so the cleared flag is stored before
                            // Splash starts.
                            SharedPreferences.Editor editor = mCTX.getSharedPreferences("LADE", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("loggedIN", false);
                            editor.commit();
                            Intent intent = new Intent(mCTX, Splash.class);
                            // NEW_TASK allows starting from a context that is not an Activity, and
                            // CLEAR_TASK removes the existing screens so Back cannot return to
                            // them.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mCTX.startActivity(intent);
                        }
                    }).show();
        }
    }

    public void setData(ArrayList<OfflineSection> mDataSet) {
        this.mDataSet = mDataSet;

        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // mAppUser is non-null here, because without a user getItemCount returns zero and no row
        // is bound.
        if (mAppUser.Type == UserType.Citizen) {
            viewHolder.violationsTab.setVisibility(View.GONE);
            viewHolder.formsTab.setVisibility(View.GONE);
            viewHolder.reportsRecyclerView.setVisibility(View.GONE);
            viewHolder.tabsContainer.setVisibility(View.GONE);
//hide tabs and reports for citizens
        }
        viewHolder.titleTextView.setText(mDataSet.get(viewHolder.getAdapterPosition()).SectionDistrictName);
        // Example: a section with 3 offline violations gets the violations_tab text followed by "
        // - 3", and the forms tab does the same with the form count. Both lists must be non-null,
        // since their sizes are read directly.
        viewHolder.violationsTab.setText(mCTX.getResources().getString(R.string.violations_tab) + " - " + String.valueOf(mDataSet.get(viewHolder.getAdapterPosition()).OfflineViolations.size()));
        viewHolder.formsTab.setText(mCTX.getResources().getString(R.string.reports_tab) + " - " + String.valueOf(mDataSet.get(viewHolder.getAdapterPosition()).OfflineForms.size()));

        // Nested adapters are created on every bind, so a recycled row takes up the new section's
        // lists.
        ObserverOfflineViolations violationsAdapter;
        violationsAdapter = new ObserverOfflineViolations(mCTX, 1);
        viewHolder.violationsRecyclerView.setLayoutManager(new LinearLayoutManager(mCTX));
        viewHolder.violationsRecyclerView.setAdapter(violationsAdapter);
        // The raw cast passes the section's own list, which must really be an ArrayList or the
        // cast throws.
        violationsAdapter.setData((ArrayList) mDataSet.get(viewHolder.getAdapterPosition()).OfflineViolations);

        OfflineFormsAdapter formsAdapter;
        // On a tap, the callback finds the section from the holder's adapter position at that
        // moment, then finds the form at pos within that section's OfflineForms.
        formsAdapter = new OfflineFormsAdapter(mCTX, 1, new OfflineFormsAdapter.offlineFormInterface() {
            @Override
            public void onFormClick(int pos) {
                Intent intent = new Intent(mCTX, OfflineFormDisplay.class);
                intent.putExtra("data", mDataSet.get(viewHolder.getAdapterPosition()).OfflineForms.get(pos));
                mCTX.startActivity(intent);


            }
        });
        viewHolder.reportsRecyclerView.setLayoutManager(new LinearLayoutManager(mCTX));
        viewHolder.reportsRecyclerView.setAdapter(formsAdapter);
        formsAdapter.setData((ArrayList) mDataSet.get(viewHolder.getAdapterPosition()).OfflineForms);

        // Every bind resets the row to the violations tab, so a recycled holder does not keep the
        // reports tab open.
        viewHolder.violationsTab.setActivated(true);
        viewHolder.violationsRecyclerView.setVisibility(View.VISIBLE);
        viewHolder.formsTab.setActivated(false);
        viewHolder.reportsRecyclerView.setVisibility(View.GONE);
        // The two listeners mirror each other, so exactly one nested list is visible; for citizens
        // the tabs are GONE and can never be tapped.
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
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mobile_observer_item_type, parent, false);
        return new ViewHolder(itemView, viewType);
    }

    @Override
    public int getItemCount() {
        // A null or empty list, or no user (only the dialog shows), gives zero rows.
        if (mAppUser != null && mDataSet != null && mDataSet.size() > 0) {
            return mDataSet.size();
        } else {
            return 0;
        }
    }

    private void loadFonts(ViewHolder viewHolder) {
        // Both tab labels use the bold typeface.
        viewHolder.formsTab.setTypeface(Utils.getInstance().geSSBold(mCTX));
        viewHolder.violationsTab.setTypeface(Utils.getInstance().geSSBold(mCTX));
    }

    /**
     * One view type, matching the single layout inflated in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return Constants.MOBILE_OBSERVER_ITEM_TYPE;
    }

    /**
     * Uses the same mobile_observer_item_type layout as MobileObserverOfflineListAdapter, and also
     * looks up the title and the tab container.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView violationsRecyclerView;
        public RecyclerView reportsRecyclerView;
        public TextView violationsTab;
        public TextView formsTab;
        public TextView titleTextView;
        public LinearLayout tabsContainer;

        public ViewHolder(View itemView, int type) {
            super(itemView);
            violationsRecyclerView = (RecyclerView) itemView.findViewById(R.id.violationsRecyclerView);
            reportsRecyclerView = (RecyclerView) itemView.findViewById(R.id.reportsRecyclerView);
            violationsTab = (TextView) itemView.findViewById(R.id.violationsTab);
                formsTab = (TextView) itemView.findViewById(R.id.formsTab);
            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            tabsContainer = (LinearLayout) itemView.findViewById(R.id.tabsContainer);

        }
    }
}
