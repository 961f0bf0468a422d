/*
 * A dialog fragment in which the user picks a station, then one of that station's centers, and the
 * choice goes to the host activity. initViews loads the current user's stations and their centers
 * from the local database. It appends a prompt entry at the end of each list and selects it, so
 * the last index stands for nothing chosen. Choosing a real station refills the center spinner.
 * The upload button checks both spinners; once both hold real entries, it calls the host's
 * onItemClick and dismisses. The host must implement ElectionOnPollCentersDialogInterface, and the
 * arguments must carry observationItemID and title.
 */
package com.elnotec.lade.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.db.DatabaseHelper;
import com.elnotec.lade.data.utils.data.enums.UserType;
import com.elnotec.lade.data.utils.data.models.AppUser;
import com.elnotec.lade.data.utils.data.models.Centers;
import com.elnotec.lade.data.utils.data.models.Stations;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.ui.adapters.CentersSpinnerAdapter;
import com.elnotec.lade.ui.adapters.ElectionStationsAdapter;
import com.elnotec.lade.ui.adapters.StationsSpinnerAdapter;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;

public class ElectionAndPollCentersDialog extends DialogFragment
        implements View.OnClickListener {

    View mRootView;
    Context mCTX;
    DatabaseHelper db;

    AppUser mAppUser;

    TextView
            stationNameTextView,
            centerNameTextView,
            uploadMediaTextView;


    Spinner centersSpinner;
    Spinner stationsSpinner;
    ArrayList<Stations> mStationsList;

    CentersSpinnerAdapter mCentersAdapter;
    StationsSpinnerAdapter mStationsAdapter;
    ElectionStationsAdapter electionStationsAdapter;
    Bundle mBundle;

    String StationID = "";
    ElectionOnPollCentersDialogInterface mListener;
    /**
     * Stations shown in stationsSpinner, with the prompt entry last; index size - 1 is the prompt.
     */
    ArrayList<Stations> mDataSet = new ArrayList<>();
    /**
     * Centers of the selected station, refilled on each station choice and also ending with a
     * prompt entry. The list is empty until a real station is chosen.
     */
    ArrayList<Centers> mCentersDataSet = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.election_center_and_poll_station_selection_dialog, container);

        initViews();

        return mRootView;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No title bar and a transparent window background, so only the inflated layout's own
        // drawing shows.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    private void initViews() {

        // This needs mCTX, which onAttach sets before the view is created.
        db = new DatabaseHelper(mCTX);
        mBundle = getArguments();
        // The app user must already be set on the singleton, and its UserID picks which stored
        // stations load.
        mAppUser = GlobalDataSingleton.instance.getAppUser();
        electionStationsAdapter = new ElectionStationsAdapter(mCTX, R.layout.spinner_item_view);
        mDataSet = db.getStoredStationsAadCenters(mAppUser.UserID);
        Stations stations = new Stations();
        stations.StationName = "إختر المركز";
        stations.StationID = "9999999999";
        // Appended last, so the real stations keep their database order at indexes 0 to size - 2.
        mDataSet.add(stations);
        electionStationsAdapter.setData(mDataSet);
        stationNameTextView = (TextView) mRootView.findViewById(R.id.stationNameTextView);
        uploadMediaTextView = (TextView) mRootView.findViewById(R.id.uploadMediaTextView);

        centersSpinner = (Spinner) mRootView.findViewById(R.id.centersSpinner);
        stationsSpinner = (Spinner) mRootView.findViewById(R.id.stationsSpinner);

        centerNameTextView = (TextView) mRootView.findViewById(R.id.centerNameTextView);

        mStationsAdapter = new StationsSpinnerAdapter(mCTX, 1);
        stationsSpinner.setAdapter(mStationsAdapter);
        mStationsAdapter.setmDataSet(mDataSet);
        // Selecting the prompt reports position size - 1, which the listener ignores, so centers
        // stay empty.
        stationsSpinner.setSelection(mDataSet.size() - 1);
        mCentersAdapter = new CentersSpinnerAdapter(mCTX, 1);

        stationsSpinner.setPopupBackgroundResource(R.drawable.spinner_item_background);
        centersSpinner.setPopupBackgroundResource(R.drawable.spinner_item_background);
        stationsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips the prompt entry. A real station copies its CentersList, then adds a new
                // center prompt at the end.
                if (position < mDataSet.size() - 1) {
                    mCentersDataSet.clear();
                    mCentersDataSet.addAll(mDataSet.get(position).CentersList);
                    centersSpinner.setAdapter(mCentersAdapter);
                    mCentersAdapter.setmDataSet(mCentersDataSet);
                    centersSpinner.setSelection(mCentersDataSet.size() - 1);
                    Centers centers = new Centers();
                    centers.CenterName = "إختر رقم قلم الإقتراع";
                    centers.CenterID = "9999999999";
                    mCentersDataSet.add(centers);
                    centersSpinner.setAdapter(mCentersAdapter);
                    mCentersAdapter.setmDataSet(mCentersDataSet);
                    // The final selection is the new prompt, so the user must pick a center again
                    // after every station change.
                    centersSpinner.setSelection(mCentersDataSet.size() - 1);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A fixed observer starts on the station whose StationID matches their own, and the
        // listener then fills the centers. With no match, the first station (index 0) is chosen.
        if (mAppUser.Type == UserType.FixedObserver) {
            int pos = 0;
            for (int i = 0; i < mDataSet.size(); i++) {
                if (mAppUser.StationID.equals(mDataSet.get(i).StationID)) {
                    pos = i;
                    break;
                }
            }
            stationsSpinner.setSelection(pos);
        }

        uploadMediaTextView.setOnClickListener(this);

        loadFonts();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.uploadMediaTextView) {

            // The station check must come first. Before a station is chosen the centers list is
            // empty, so its prompt index, size - 1, is -1.
            if (stationsSpinner.getSelectedItemPosition() == mDataSet.size() - 1) {
                Toast.makeText(mCTX, "إختر المركز", Toast.LENGTH_LONG).show();
            } else if (centersSpinner.getSelectedItemPosition() == mCentersDataSet.size() - 1) {
                Toast.makeText(mCTX, "إختر رقم قلم الإقتراع", Toast.LENGTH_LONG).show();
            } else {
                // Passes the chosen center's CenterID as the second argument, along with
                // observationItemID and title from the fragment arguments. A missing key gives
                // null.
                mListener.onItemClick(mBundle.getString("observationItemID"), mCentersDataSet.get(centersSpinner.getSelectedItemPosition()).CenterID, mBundle.getString("title"));
                getDialog().dismiss();
            }
        }

    }

    private void loadFonts() {
        stationNameTextView.setTypeface(Utils.getInstance().geSSMedium(mCTX));
        centerNameTextView.setTypeface(Utils.getInstance().geSSMedium(mCTX));
        uploadMediaTextView.setTypeface(Utils.getInstance().geSSMedium(mCTX));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host activity implements the interface. The
        // listener always comes from the activity, never from a target fragment.
        this.mListener = (ElectionAndPollCentersDialog.ElectionOnPollCentersDialogInterface) getActivity();
        mCTX = context;
    }

    public interface ElectionOnPollCentersDialogInterface {
        void onItemClick(String observationItemID, String stationsID, String title);
    }
}
