/*
 * Shows the signed-in user's history on a screen forced into Arabic. It posts the stored user ID,
 * token and a numeric user type to the history endpoint, fills a RecyclerView with the parsed
 * sections, and writes a summary line counting their entries. onCreate makes sure the global
 * singleton exists before initViews reads the app user. When there is no user, a dialog clears the
 * logged-in flag and restarts at Splash, and no views or request are set up. A blocking progress
 * dialog covers the request, and mDataSet is shared by the success callback, loadData and
 * calculateContributions.
 */
package com.elnotec.lade.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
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
import com.elnotec.lade.data.utils.data.enums.UserType;
import com.elnotec.lade.data.utils.data.models.AppUser;
import com.elnotec.lade.data.utils.data.models.HistorySection;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.global.ContextUtility;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.global.RequestParser;
import com.elnotec.lade.net.RawJSONRequest;
import com.elnotec.lade.net.StandardAPIResponse;
import com.elnotec.lade.net.StandardVolleyRequest;
import com.elnotec.lade.net.VolleyRequestSender;
import com.elnotec.lade.ui.adapters.MobileObserverHistoryAdapter;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class History extends AppCompatActivity implements View.OnClickListener {

    RecyclerView mobileObserverHistory;
    MobileObserverHistoryAdapter mobileObserverHistoryAdapter;
    AppUser mAppUser;
    TextView pageTitle, observerName, observerReportingStatus;
    RelativeLayout close;
    ImageView closePage;

    ArrayList<String> mDummyData;
    /**
     * Sections parsed from the response's data object; replaced as a whole on each successful load
     * and then read by both loadData and calculateContributions.
     */
    ArrayList<HistorySection> mDataSet;
    /**
     * Kept as a field so the asynchronous callbacks can dismiss the same dialog that getHistory
     * showed.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Created here when missing so that initViews, which must run after this check, can read
        // the app user from the singleton.
        if (GlobalDataSingleton.instance == null){
            GlobalDataSingleton.initialize(this);
        }
        initViews();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Forces Arabic for every resource lookup in this activity, whatever the device language
        // is.
        Locale locale = new Locale("ar");
        Locale.setDefault(locale);
        Configuration config = newBase.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            // Only API levels strictly above N attach a configured context and return early; on N
            // itself only setLocale is applied, and control falls through to the in-place update
            // below.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                newBase = newBase.createConfigurationContext(config);
                super.attachBaseContext(newBase);
                return;
            }
        } else {
            // Below N the public locale field is assigned directly instead of calling setLocale.
            config.locale = locale;
        }
        super.attachBaseContext(newBase);
        // getResources needs the base context, so the in-place update can only run after
        // super.attachBaseContext.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private void initViews(){
        mAppUser = GlobalDataSingleton.instance.getAppUser();
        // Without a stored user nothing below can run, because the name label and the request both
        // dereference mAppUser.
        if (mAppUser == null){
            new AlertDialog.Builder(History.this)
                    .setMessage(getResources().getString(R.string.emptyAppUser))
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears loggedIN before relaunching Splash; NEW_TASK together with
                            // CLEAR_TASK starts a fresh task and drops this activity with the old
                            // one.
                            SharedPreferences prefs = getSharedPreferences("LADE", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("loggedIN", false);
                            editor.commit();

                            Intent mIntent = new Intent(History.this, Splash.class);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mIntent);
                        }
                    })
                    .show();
            // No user to show; the dialog sends the user back to the splash screen
            return;
        }
        close = (RelativeLayout)findViewById(R.id.close);
        close.setOnClickListener(this);

        closePage = (ImageView)findViewById(R.id.closePage);
        closePage.setOnClickListener(this);
        pageTitle = (TextView)findViewById(R.id.pageTitle);
        observerName = (TextView)findViewById(R.id.observerName);
        // The name label is filled from the user object right away; the status label stays unset
        // until calculateContributions runs after a successful response.
        observerName.setText(mAppUser.FirstName + " " + mAppUser.LastName);
        observerReportingStatus = (TextView)findViewById(R.id.observerReportingStatus);
        mobileObserverHistory = (RecyclerView)findViewById(R.id.mobileObserverHistory);

        // Starts as an empty list so mDataSet is non-null before any response arrives.
        mDataSet = new ArrayList<>();
        getHistory();

        // Runs right after the request is queued, not after it completes, since it only styles
        // labels that are already bound.
        loadFonts();
    }

    private void loadFonts(){
        pageTitle.setTypeface(Utils.getInstance().geSSBold(History.this));
        observerName.setTypeface(Utils.getInstance().geSSBold(History.this));
        observerReportingStatus.setTypeface(Utils.getInstance().geSSBold(History.this));
    }

    private void getHistory(){
        // Non-cancelable, so the screen stays blocked until one of the response callbacks
        // dismisses it.
        progressDialog = new ProgressDialog(History.this, R.style.MyDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();

        VolleyRequestSender reportRequestSender = new VolleyRequestSender(new ContextUtility(History.this), false, "LogIn", Constants.DEFAULT_REQUEST_TIMEOUT);

        JSONObject parameters = new JSONObject();
        try{
            // Credentials come from the LADE preferences; a missing key yields an empty string,
            // which is still sent.
            parameters.put("userID", getSharedPreferences("LADE", MODE_PRIVATE).getString("userID", ""));
            parameters.put("token", getSharedPreferences("LADE", MODE_PRIVATE).getString("userToken", ""));
            // Maps the user type to the API code: Citizen to 1, FixedObserver to 2, and any other
            // type to 3.
            if (mAppUser.Type == UserType.Citizen)
                parameters.put("type", "1");
            else if (mAppUser.Type == UserType.FixedObserver)
                parameters.put("type", "2");
            else
                parameters.put("type", "3");
        }catch (Exception e){

        }

        // preProcessResponse normalizes the status before either the success callback or the error
        // callback runs.
        reportRequestSender.sendRequest(new RawJSONRequest(Request.Method.POST, Constants.GET_HISTORY_URL, null, parameters, new StandardVolleyRequest.StandardVolleyRequestInterface<JSONObject, Void>() {

            @Override
            public Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> preProcessResponse(Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> response) {
                // The parsed standard envelope supplies the status code; a body it cannot parse
                // gets the unexpected-error message and the non-standard error code instead.
                StandardAPIResponse apiResponse = StandardAPIResponse.parseStandardAPIResponse(response.result.getIn());
                if(null != apiResponse){
                    response.result.setStatusCode(apiResponse.getStatusCode());
                }else{
                    response.result.setStatusMessage(GlobalDataSingleton.instance.applicationContext.getString(R.string.unexpectedError));
                    response.result.setStatusCode(StandardVolleyRequest.StandardErrorStatus.STATUS_NON_STANDARD_RESPONSE_ERROR.getErrorCode());
                }

                return response;
            }
            @Override
            public void onSuccessResponse(StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                try {
                    // Dismissed before parsing, so the spinner closes even if a later step throws.
                    progressDialog.dismiss();
                    // loadData and calculateContributions both read the list built here, so the
                    // order matters; an exception at any step is only logged, and the steps after
                    // it are skipped.
                    mDataSet = RequestParser.parseHistoryReport(History.this, response.getIn().getJSONObject("data"));
                    loadData();
                    calculateContributions();
                } catch (Exception ex) {
                    Log.e("LADE", "Error at...", ex);
                }
            }

            @Override
            public void onErrorResponse(final StandardVolleyRequest.ResponseContainer<JSONObject, Void> error) {
                try {
                    progressDialog.dismiss();
                    // A body without a message throws here, so no dialog is shown and only the
                    // stack trace is printed.
                    String errorMessage = error.getIn().getString("message");
                    new AlertDialog.Builder(History.this)
                        .setMessage(errorMessage)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try{
                                    JSONObject errorJSON = error.getIn();
                                    String statusCode = errorJSON.getString("statusCode");

                                    // Only status 700 logs the user out once they acknowledge the
                                    // message; any other code just closes the dialog.
                                    if (statusCode.equals("700")){
                                        Utils.getInstance().doLogOut(History.this);
                                    }
                                }catch (Exception e){

                                }
                            }
                        })
                        .show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(StandardVolleyRequest.ResponseContainer<JSONObject, Void> error) {
                try {
                    // Network failures only close the spinner; no message is shown and the list
                    // stays empty.
                    progressDialog.dismiss();
                }catch (Exception ex){

                }
            }

            @Override
            public void onAlwaysCallback() {
            }
        }));
    }

    private void loadData(){
        // Each call builds a new adapter and layout manager, then hands the adapter the current
        // mDataSet.
        mobileObserverHistoryAdapter = new MobileObserverHistoryAdapter(History.this, 1);
        mobileObserverHistory.setLayoutManager(new LinearLayoutManager(History.this));
        mobileObserverHistory.setAdapter(mobileObserverHistoryAdapter);
        mobileObserverHistoryAdapter.setData(mDataSet);
    }

    // Builds an Arabic summary of the user's reports and reported violations
    private void calculateContributions(){
        // Sums each section's ObservationsList and ReportsList sizes; the observations total is
        // worded first and the reports total second, joined by a conjunction only when both are
        // positive.
        int totalReports = 0, totalObservations = 0;
        StringBuilder statusBuilder = new StringBuilder();
        for (int i = 0; i < mDataSet.size(); i++){
            totalReports= totalReports + mDataSet.get(i).ReportsList.size();
            totalObservations = totalObservations + mDataSet.get(i).ObservationsList.size();
        }
        if (totalReports > 0 || totalObservations > 0){
            if (totalObservations != 0){
                // Follows Arabic number agreement: 1 uses a fixed singular phrase, 2 a dual word,
                // 3 to 10 the digit with a plural noun, and 11 and above the digit with a singular
                // noun. For example, 4 gives "4" with the plural, and 12 gives "12" with the
                // singular.
                if (totalObservations == 1)
                    statusBuilder.append("تقرير واحد ");
                else if (totalObservations == 2)
                    statusBuilder.append("تقريران");
                else if (totalObservations >= 3 && totalObservations <= 10)
                    statusBuilder.append(String.valueOf(totalObservations)).append(" ").append("تقارير");
                else
                    statusBuilder.append(String.valueOf(totalObservations)).append(" ").append("تقرير");
            }
            if (totalObservations > 0 && totalReports > 0) statusBuilder.append(" و ");
            // With no ReportsList entries, a trailing participle agreeing with the first count is
            // added: one form for 1 or above 10, a dual for 2, and another for 3 to 10. The outer
            // guard ensures observations are positive in this branch.
            if (totalReports == 0){
                if (totalObservations == 1 || totalObservations > 10){
                    statusBuilder.append(" مبلغ ");
                }
                else if (totalObservations == 2){
                    statusBuilder.append(" مبلغان ");
                }
                else
                    statusBuilder.append(" مبلغة ");
            }
            else if (totalReports == 1)
                statusBuilder.append("مخالفة واحدة مبلغة");
            else if (totalReports == 2)
                statusBuilder.append("مخلفتان مبلغتان ");
            else if (totalReports >= 3 && totalReports <= 10)
                statusBuilder.append(String.valueOf(totalReports)).append(" ").append("مخالفات مبلغة");
            else
                statusBuilder.append(String.valueOf(totalReports)).append(" ").append("مخالفة مبلغة");
            // Example: 2 observations and 1 report give the dual word, then the joiner, then the
            // single-violation phrase.
            observerReportingStatus.setText(String.valueOf(statusBuilder));
        }else{
            // Zero of both falls back to a fixed no-reports message, which is also what an empty
            // data set produces.
            observerReportingStatus.setText("لا يوجد تقارير أو مخالفات مبلغة");
        }
    }
    @Override
    public void onClick(View v) {
        // Both the close area and the close icon simply finish the activity.
        int id = v.getId();
        switch (id){
            case R.id.closePage:
            case R.id.close:
                finish();
                break;
        }
    }
}
