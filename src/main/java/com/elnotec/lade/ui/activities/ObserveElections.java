/*
 * Shows the election observation operations open to the logged-in user, and lets them pick an
 * operation and then a poll center to open its form. onCreate checks the user held by
 * GlobalDataSingleton. initView then fills the header and either fetches observations from the
 * server when online or reads the copy saved in the local database when offline. Online,
 * getObservations saves the list and then chains getLocations, whose parsing runs on a worker
 * thread and ends with a "db" local broadcast. The progressDialog field is shared by both requests
 * and by the "db" receiver, which is registered only between onResume and onPause, along with a
 * notification receiver.
 */
package com.elnotec.lade.ui.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.db.DatabaseHelper;
import com.elnotec.lade.data.utils.data.enums.UserType;
import com.elnotec.lade.data.utils.data.models.AppUser;
import com.elnotec.lade.data.utils.data.models.ObservationModel;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.global.ContextUtility;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.global.RequestParser;
import com.elnotec.lade.net.RawJSONRequest;
import com.elnotec.lade.net.StandardAPIResponse;
import com.elnotec.lade.net.StandardVolleyRequest;
import com.elnotec.lade.net.VolleyRequestSender;
import com.elnotec.lade.ui.adapters.ElectionObservationOperationsAdapter;
import com.elnotec.lade.ui.views.ElectionAndPollCentersDialog;
import com.elnotec.lade.utils.AppStatus;
import com.elnotec.lade.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Listens for clicks on the two close controls and implements the poll-center dialog's interface,
 * whose onItemClick opens the operation form for the chosen observation and station.
 */
public class ObserveElections extends AppCompatActivity implements View.OnClickListener,
        ElectionAndPollCentersDialog.ElectionOnPollCentersDialogInterface {

    RecyclerView electionObservationOperations;
    TextView dayTimeTextView, dayPeriodTextView, formatedDateTextView, observerLocationTextView;
    ImageView timeBackground, closePage;
    RelativeLayout close;
    AlertDialog notificationDialog;
    /**
     * Both are created and registered in onResume and unregistered in onPause and onDestroy. The
     * first shows pushed notifications; the second dismisses progressDialog when a "db" broadcast
     * arrives.
     */
    BroadcastReceiver mBroadCastReceiver, mDbBroadCastReceiver;
    DatabaseHelper db;
    /**
     * Replaced by getObservations and again by getLocations, so every dismiss call acts on
     * whichever dialog was created last.
     */
    ProgressDialog progressDialog;
    /**
     * Backs the adapter; the click handlers index into it by adapter position, so it must be the
     * same list passed to adapter.setData.
     */
    ArrayList<ObservationModel> mDataSet;
    AppUser mAppUser;
    UserType mCurrentUserType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observe_elections);
        // Rebuilt when absent so that getAppUser below does not run on a null instance.
        if (GlobalDataSingleton.instance == null)
            GlobalDataSingleton.initialize(this);
        mAppUser = GlobalDataSingleton.instance.getAppUser();
        // Without a user the screen cannot be filled. The OK button clears the loggedIN flag in
        // the "LADE" preferences and restarts Splash in a fresh task, and the return keeps
        // initView from running.
        if(mAppUser == null){
            new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.emptyAppUser)).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SharedPreferences sharedPreferences = getSharedPreferences("LADE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("loggedIN", false);
                    editor.commit();
                    Intent i_restart = new Intent(ObserveElections.this, Splash.class);
                    i_restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i_restart);
                }
            }).show();
            return;
        }
        // Any type other than Citizen or FixedObserver, a null Type included, is treated as
        // MobileObserver.
        if(mAppUser.Type == UserType.Citizen){
            mCurrentUserType = UserType.Citizen;
        }else if(mAppUser.Type == UserType.FixedObserver){
            mCurrentUserType = UserType.FixedObserver;
        }else{
            mCurrentUserType = UserType.MobileObserver;
        }

        initView();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Forces Arabic both for the default Locale and for resources, before the activity's
        // context is attached.
        Locale locale = new Locale("ar");
        Locale.setDefault(locale);
        Configuration config = base.getResources().getConfiguration();

        // From API 25 up, the base is wrapped in a configuration context and the method returns
        // early. API 24 uses setLocale and older versions assign config.locale; both then fall
        // through to updateConfiguration on the attached resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                super.attachBaseContext(base.createConfigurationContext(config));
                return;
            }
        } else {
            config.locale = locale;
        }

        super.attachBaseContext(base);
        // Must come after super.attachBaseContext, because getResources needs the base context to
        // be attached first.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private void initView(){
        electionObservationOperations = (RecyclerView) findViewById(R.id.electionObservationOperations);
        dayTimeTextView = (TextView) findViewById(R.id.dayTimeTextView);
        dayPeriodTextView = (TextView) findViewById(R.id.dayPeriodTextView);
        formatedDateTextView = (TextView) findViewById(R.id.formatedDateTextView);
        timeBackground = (ImageView) findViewById(R.id.timeBackground);
        observerLocationTextView = (TextView) findViewById(R.id.observerLocationTextView);
        closePage = (ImageView) findViewById(R.id.closePage);
        closePage.setOnClickListener(this);
        close = (RelativeLayout) findViewById(R.id.close);
        close.setOnClickListener(this);
        //text manipulation on title bar
        StringBuilder locationInBuilder = new StringBuilder();
        locationInBuilder.append(GlobalDataSingleton.instance.getAppUser().DistrictName);
        if(GlobalDataSingleton.instance.getAppUser().Type == UserType.FixedObserver) {
            locationInBuilder.append(" - ");
            locationInBuilder.append(GlobalDataSingleton.instance.getAppUser().StationName);
        }
        observerLocationTextView.setText(String.valueOf(locationInBuilder));

        db = new DatabaseHelper(this);
        loadFonts();
        setDayPeriod();
        // Online, the list comes from the server and refreshes the local copy. Offline, it shows
        // what getObservations last saved.
        if (AppStatus.getInstance(getApplicationContext()).isOnline())
            initData();
        else
            loadLocalData();
    }

    private void setDayPeriod(){
        Calendar cal = Calendar.getInstance();

        if (cal.get(Calendar.AM_PM) == Calendar.AM) {
            dayPeriodTextView.setText(getResources().getString(R.string.time_am));
        }else{
            dayPeriodTextView.setText(getResources().getString(R.string.time_pm));
        }
        StringBuilder formatedDate = new StringBuilder();

        try {
            // Weekday, day and month are formatted in Arabic, and the city and country text is
            // appended directly with no separator. Any failure here leaves the date view
            // unchanged.
            String dateText = new SimpleDateFormat("EEE dd MMM", new Locale("ar")).format(cal.getTime());
            formatedDate.append(dateText);
            formatedDate.append(GlobalDataSingleton.instance.getCityAndCountry());
            formatedDateTextView.setText(formatedDate.toString());
        }catch (Exception e){

        }

        // At 19:30, HOUR_OF_DAY is 19 and AM_PM is PM, so the evening banner is used. From
        // midnight to 17:59 the layout's own image stays.
        if(cal.get(Calendar.HOUR_OF_DAY) >= 18 && cal.get(Calendar.AM_PM) == Calendar.PM){
            timeBackground.setImageResource(R.drawable.evening_banner);
        }
    }

    private void loadFonts(){
        dayTimeTextView.setTypeface(Utils.getInstance().geSSBold(this));
        dayPeriodTextView.setTypeface(Utils.getInstance().geSSLight(this));
        formatedDateTextView.setTypeface(Utils.getInstance().geSSBold(this));
        observerLocationTextView.setTypeface(Utils.getInstance().geSSLight(this));
    }

    private void initData(){
        getObservations();
    }

    private void getObservations(){
        // Not cancelable, so the user waits until one of the request callbacks dismisses it.
        progressDialog = new ProgressDialog(this,R.style.MyDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();

        VolleyRequestSender volleyRequestSender = new VolleyRequestSender(new ContextUtility(this),
                false, "LogIn", Constants.DEFAULT_REQUEST_TIMEOUT);
        JSONObject params = new JSONObject();
        try {
            // Credentials come from the "LADE" preferences; a missing value is sent as an empty
            // string.
            params.put("userID", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userID", ""));
            params.put("token", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userToken", ""));
            // Here citizens send "1" and every other user type sends "2", whereas getLocations
            // sends "3" for users who are neither citizens nor fixed observers.
            if(GlobalDataSingleton.instance.getUserType() == UserType.Citizen){
                params.put("type", "1");
            }else{
                params.put("type", "2");
            }
        } catch (Exception e) {

        }
        Log.e("PARAMS", "Get Observations Params: type=" + params.optString("type"));
        String api = Constants.GET_OBSERVATION_API;
        RawJSONRequest request = new RawJSONRequest(Request.Method.POST, api
                , null, params, new StandardVolleyRequest.StandardVolleyRequestInterface<JSONObject, Void>() {
            @Override
            public Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> preProcessResponse(Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> response) {
                // Normalises the reply. A standard body passes its status code on; anything else
                // gets the unexpected-error text and the non-standard-response code.
                StandardAPIResponse standardResponse = StandardAPIResponse.parseStandardAPIResponse(response.result.getIn());
                if(standardResponse != null){
                    response.result.setStatusCode(standardResponse.getStatusCode());
                }else{
                    response.result.setStatusMessage(GlobalDataSingleton.instance.applicationContext.getString(R.string.unexpectedError));
                    response.result.setStatusCode(StandardVolleyRequest.StandardErrorStatus.STATUS_NON_STANDARD_RESPONSE_ERROR.getErrorCode());
                }
                return response;
            }

            @Override
            public void onSuccessResponse(StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                try{
                    progressDialog.dismiss();
                    // The parsed "data" array is written to the database, so loadLocalData can
                    // show it on a later offline visit.
                    mDataSet = RequestParser.parseGetObservations(ObserveElections.this, response.getIn().getJSONArray("data"));
                    db.saveObservationItems(mDataSet);
                    // A row click passes the chosen observation's ID and title to
                    // ElectionAndPollCentersDialog; the list position indexes mDataSet.
                    ElectionObservationOperationsAdapter adapter = new ElectionObservationOperationsAdapter(ObserveElections.this, 1,
                            new ElectionObservationOperationsAdapter.ElectionObservationOperationAdapterInterface() {
                                @Override
                                public void onItemClick(int position) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("observationItemID", mDataSet.get(position).ObservationID);
                                    bundle.putString("title", mDataSet.get(position).ObservationTitle);
                                    ElectionAndPollCentersDialog dialog = new ElectionAndPollCentersDialog();
                                    dialog.setArguments(bundle);
                                    dialog.show(getSupportFragmentManager(), "Dialog");
                                }
                            });
                    electionObservationOperations.setLayoutManager(new LinearLayoutManager(ObserveElections.this));
                    electionObservationOperations.setAdapter(adapter);
                    adapter.setData(mDataSet);

                    // Locations are fetched only after observations succeed. An exception anywhere
                    // above is logged and skips this call.
                    getLocations();
                }catch (Exception e){
                    Log.e("LADE", "Error at...", e);
                }
            }

            @Override
            public void onErrorResponse(final StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                try {
                    progressDialog.dismiss();
                    // A body with no "message" shows the status message set in preProcessResponse.
                    String message = response.getIn().optString("message", response.getStatusMessage());
                    new AlertDialog.Builder(ObserveElections.this).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Status "700" logs the user out once OK is pressed. A body
                                // without "statusCode" throws here, and the dialog just closes.
                                String statusCode = response.getIn().getString("statusCode");
                                if(statusCode.equals("700")){
                                    Utils.getInstance().doLogOut(ObserveElections.this);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }).show();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                try{
                    progressDialog.dismiss();
                }catch (Exception e){

                }
            }

            @Override
            public void onAlwaysCallback() {

            }
        });
        volleyRequestSender.sendRequest(request);
    }

    private void loadLocalData(){
        // Reads the observations that getObservations saved; row clicks behave as on the online
        // path. getLocations is not called offline.
        mDataSet = db.getStoredObservation();
        ElectionObservationOperationsAdapter adapter = new ElectionObservationOperationsAdapter(ObserveElections.this, 1,
                new ElectionObservationOperationsAdapter.ElectionObservationOperationAdapterInterface() {
                    @Override
                    public void onItemClick(int position) {
                        Bundle bundle = new Bundle();
                        bundle.putString("observationItemID", mDataSet.get(position).ObservationID);
                        ElectionAndPollCentersDialog dialog = new ElectionAndPollCentersDialog();
                        bundle.putString("title", mDataSet.get(position).ObservationTitle);
                        dialog.setArguments(bundle);
                        dialog.show(getSupportFragmentManager(), "Dialog");
                    }
                });
        electionObservationOperations.setLayoutManager(new LinearLayoutManager(this));
        electionObservationOperations.setAdapter(adapter);
        adapter.setData(mDataSet);
    }

    @Override
    public void onItemClick(String observationID, String stationID, String title) {
        Intent i = new Intent(this, OperationForm.class);
        i.putExtra("observationItemID", observationID);
        i.putExtra("stationID", stationID);
        i.putExtra("title", title);
        startActivity(i);
    }

    private void getLocations(){
        // Overwrites the dialog created by getObservations, which its success callback has already
        // dismissed.
        progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();

        VolleyRequestSender volleyRequestSender = new VolleyRequestSender(new ContextUtility(this),
                false, "LogIn", Constants.DEFAULT_REQUEST_TIMEOUT);
        JSONObject params = new JSONObject();
        try {
            params.put("userID", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userID", ""));
            params.put("token", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userToken", ""));
            // Three-way type: Citizen sends "1", FixedObserver sends "2", and any other type sends
            // "3".
            if (GlobalDataSingleton.instance.getAppUser().Type == UserType.Citizen) {
                params.put("type", "1");
            } else if (GlobalDataSingleton.instance.getAppUser().Type == UserType.FixedObserver) {
                params.put("type", "2");
            } else {
                params.put("type", "3");
            }
        } catch (Exception e) {

        }
        Log.e("PARAMS", "Get Locations Params: type=" + params.optString("type"));
        String api = Constants.GET_LOCATIONS_API;
        RawJSONRequest request = new RawJSONRequest(Request.Method.POST, api
                , null, params, new StandardVolleyRequest.StandardVolleyRequestInterface<JSONObject, Void>() {
            @Override
            public Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> preProcessResponse(Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> response) {
                // Same normalisation as in the observation request: a status code from a standard
                // body, or the unexpected-error text and non-standard code.
                StandardAPIResponse standardResponse = StandardAPIResponse.parseStandardAPIResponse(response.result.getIn());
                if (standardResponse != null) {
                    response.result.setStatusCode(standardResponse.getStatusCode());
                } else {
                    response.result.setStatusMessage(GlobalDataSingleton.instance.applicationContext.getString(R.string.unexpectedError));
                    response.result.setStatusCode(StandardVolleyRequest.StandardErrorStatus.STATUS_NON_STANDARD_RESPONSE_ERROR.getErrorCode());
                }
                return response;
            }

            @Override
            public void onSuccessResponse(final StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                try {
                    // parsing runs off the UI thread; the progress dialog is dismissed by the "db" broadcast
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                RequestParser.parseGetViolations(ObserveElections.this, response.getIn().getJSONObject("data"));

                            } catch (Exception e) {
                                // The parser's "db" broadcast does not come, so send it to close the dialog
                                LocalBroadcastManager.getInstance(ObserveElections.this).sendBroadcast(new Intent("db"));
                            }

                        }
                    }).start();
                } catch (Exception e) {
                    Log.e("LADE", "Error at...", e);
                }
            }

            @Override
            public void onErrorResponse(final StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                try {
                    progressDialog.dismiss();
                    // Same fallback message and "700" logout rule as the observation request.
                    String message = response.getIn().optString("message", response.getStatusMessage());
                    new AlertDialog.Builder(ObserveElections.this).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                String statusCode = response.getIn().getString("statusCode");
                                if (statusCode.equals("700")) {
                                    Utils.getInstance().doLogOut(ObserveElections.this);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {

                }
            }

            @Override
            public void onAlwaysCallback() {

            }
        });
        volleyRequestSender.sendRequest(request);
    }

    @Override
    public void onClick(View v) {
        // The close layout and the close icon both just finish the activity.
        switch (v.getId()){
            case R.id.close:
            case R.id.closePage:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        try{
            // Receivers are created anew on every resume and registered with the local broadcast
            // manager, so they only hear in-process broadcasts while the screen is in the
            // foreground.
            mBroadCastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // Title and body come from the intent's extras. "Show all" opens
                        // Notifications, and cancel only closes the dialog.
                        notificationDialog = new AlertDialog.Builder(ObserveElections.this).setTitle(intent.getStringExtra("notificationsTitle")).setMessage(intent.getStringExtra("notificationsBody")).setPositiveButton(getResources().getString(R.string.showAll), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(ObserveElections.this, Notifications.class);
                                startActivity(i);
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }catch (Exception e){
                        Log.e("LADE", "Exception at...", e);
                    }

                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(mBroadCastReceiver,
                    new IntentFilter("notificationBroadCast")
            );
        }catch (Exception e){

        }
        try{
            mDbBroadCastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try{
                        // Dismisses whichever progress dialog is current. On the offline path the
                        // field is still null, so the exception thrown is ignored.
                        progressDialog.dismiss();
                    }catch (Exception e){

                    }
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(mDbBroadCastReceiver,
                    new IntentFilter("db"));
        }catch (Exception e){

        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Repeats the unregistering done in onPause; any exception from either call is
            // ignored.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadCastReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDbBroadCastReceiver);
        }catch (Exception e){

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pairs with the registration in onResume, so neither notifications nor the "db"
            // signal are handled while paused.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadCastReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDbBroadCastReceiver);
        }catch (Exception e){

        }
    }


}
