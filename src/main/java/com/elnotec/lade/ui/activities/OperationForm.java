/*
 * Shows one observation's question form, collects an answer for each question and sends the form
 * to the server, or stores it locally when the device is offline. onCreate checks the signed-in
 * user and binds the views. It then either fetches the questions over the network, caching them in
 * the local database, or reads that cached copy; both paths end in loadData, which fills the list
 * and seeds one placeholder answer per question. The adapter callback overwrites those
 * placeholders as the user picks answers, and the send button only goes on once no placeholder
 * remains, posting the answers online or inserting them into the database and showing an offline
 * dialog. While the screen is resumed, it also listens for local notification broadcasts and shows
 * each one as a dialog.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.db.DatabaseHelper;
import com.elnotec.lade.data.utils.data.enums.UserType;
import com.elnotec.lade.data.utils.data.models.AppUser;
import com.elnotec.lade.data.utils.data.models.FormAnswersAndQuestions;
import com.elnotec.lade.data.utils.data.models.ObservationQuestionsModel;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.global.ContextUtility;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.global.RequestParser;
import com.elnotec.lade.net.RawJSONRequest;
import com.elnotec.lade.net.StandardAPIResponse;
import com.elnotec.lade.net.StandardVolleyRequest;
import com.elnotec.lade.net.VolleyRequestSender;
import com.elnotec.lade.ui.adapters.OperationQuestionsAdapter;
import com.elnotec.lade.ui.views.OfflineDialog;
import com.elnotec.lade.utils.AppStatus;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides being the activity, it is the click listener for the close and send views and receives
 * the OfflineDialog callbacks after an offline save.
 */
public class OperationForm extends AppCompatActivity implements View.OnClickListener, OfflineDialog.offlineDialogInterface {

    TextView pageTitleTextView, observerLocationTextView;
    ImageView closePage;
    RecyclerView operationFormRecyclerview;

    TextView detailsTitleTextView, sendTextView;
    EditText detailsEditTextView;
    OperationQuestionsAdapter operationQuestionsAdapter;
    /**
     * The questions shown in the list, from either the server response or the local cache;
     * loadData reads it, so it must be set before that call.
     */
    ArrayList<ObservationQuestionsModel> mDataSet;
    ProgressDialog progressDialog;
    /**
     * observationID comes from the "observationItemID" extra and keys both the server requests and
     * the local question cache; Title is the "title" extra, shown in the header and stored with
     * offline forms.
     */
    String observationID, Title;

    /**
     * One entry per question, in the same order as mDataSet, holding the chosen answer or the
     * placeholder id; it is both the completeness check and the payload sent or saved.
     */
    ArrayList<FormAnswersAndQuestions> mAnswersDataSet = new ArrayList<>();
    AppUser mAppUser;
    /**
     * Reset to true on each send tap and cleared by the first unanswered entry found.
     */
    Boolean allAnswered = true;
    DatabaseHelper db;

    /**
     * Recreated and registered in every onResume and unregistered in onPause.
     */
    BroadcastReceiver mBroadCastReceiver;
    AlertDialog notificationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_form);

        // The singleton can be null when the process was recreated, so it is built here before
        // getAppUser is read.
        if (GlobalDataSingleton.instance == null) {
            // Create the instance
            GlobalDataSingleton.initialize(this);
        }

        mAppUser = GlobalDataSingleton.instance.getAppUser();

        // Without a user, the screen shows a message and returns before any view is bound or any
        // request is made, so the rest of onCreate can assume mAppUser is non-null.
        if (mAppUser == null) {
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.emptyAppUser))
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Clears the stored login flag before restarting, so Splash does not
                            // treat the session as still logged in.
                            SharedPreferences preferences = getSharedPreferences("LADE", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("loggedIN", false);
                            editor.commit();

                            // go to splash activity
                            Intent intent = new Intent(OperationForm.this, Splash.class);
                            // NEW_TASK together with CLEAR_TASK empties the back stack, so Back
                            // cannot return to this half-built screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    })
                    .show();
            // Returning here skips loadFonts and the data load, so those methods never run on the
            // uninitialised views.
            return;
        }

        pageTitleTextView = findViewById(R.id.pageTitleTextView);
        Title = getIntent().getStringExtra("title");
        pageTitleTextView.setText(Title);
        observerLocationTextView = findViewById(R.id.observerLocationTextView);
        StringBuilder observerLocation = new StringBuilder();
        observerLocation.append(GlobalDataSingleton.instance.getAppUser().DistrictName);
        // Only fixed observers get the station appended, e.g. district "A" and station "B" show "A
        // - B"; other user types show the district alone.
        if(GlobalDataSingleton.instance.getAppUser().Type == UserType.FixedObserver) {
            observerLocation.append(" - ")
                    .append(GlobalDataSingleton.instance.getAppUser().StationName);
        }
        observerLocationTextView.setText(String.valueOf(observerLocation));

        closePage = findViewById(R.id.closePage);
        closePage.setOnClickListener(this);

        detailsTitleTextView = findViewById(R.id.detailsTitleTextView);
        sendTextView = findViewById(R.id.sendTextView);
        sendTextView.setOnClickListener(this);
        detailsEditTextView = findViewById(R.id.detailsEditTextView);

        operationFormRecyclerview = findViewById(R.id.operationFormRecyclerview);
        observationID = getIntent().getStringExtra("observationItemID");

        db = new DatabaseHelper(this);

        // The text views must already be found above, since loadFonts sets typefaces on each of
        // them.
        loadFonts();

        // The online check picks the source of the questions: the server, which also refreshes the
        // cache, or the copy saved by an earlier online visit.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            getObservationQuestions();
        } else {
            loadLocalData();
        }
    }

    private void loadFonts() {
        pageTitleTextView.setTypeface(Utils.getInstance().geSSBold(this));
        observerLocationTextView.setTypeface(Utils.getInstance().geSSLight(this));
        detailsTitleTextView.setTypeface(Utils.getInstance().geSSMedium(this));
        detailsEditTextView.setTypeface(Utils.getInstance().geSSMedium(this));
        sendTextView.setTypeface(Utils.getInstance().geSSMedium(this));
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Forces an Arabic locale before the base context is attached, so resources for this
        // screen resolve in Arabic whatever the device language is.
        Locale locale = new Locale("ar");
        Locale.setDefault(locale);
        Configuration config = base.getResources().getConfiguration();
        // On API 24 and above the locale is set through setLocale; below that, the older public
        // locale field is written instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            // Above API 24 a new configuration context is attached and the method returns; on
            // exactly API 24 the code falls through to the updateConfiguration path shared with
            // older versions.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                super.attachBaseContext(base.createConfigurationContext(config));
                return;
            }
        } else {
            config.locale = locale;
        }
        super.attachBaseContext(base);
        // Runs only after super.attachBaseContext, because getResources needs the attached base
        // context.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Loads the questions for observationID from the server under a blocking spinner; on success
     * it caches them and hands off to loadData.
     */
    private void getObservationQuestions() {
        progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
        // The spinner cannot be cancelled, so the user cannot touch the form until one of the
        // callbacks dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();

        ContextUtility contextUtility = new ContextUtility(this);
        VolleyRequestSender volleyRequestSender = new VolleyRequestSender(contextUtility, false, "LogIn", Constants.DEFAULT_REQUEST_TIMEOUT);

        JSONObject params = new JSONObject();
        // Any exception while building the body is swallowed, so the request is still sent with
        // whatever fields were added before the failure.
        try {
            params.put("userID", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userID", ""));
            params.put("token", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userToken", ""));

            // The "type" field is "1" for citizens and "2" for every other user type.
            if(GlobalDataSingleton.instance.getUserType() == UserType.Citizen) {
                params.put("type", "1");
            } else {
                params.put("type", "2");
            }
            params.put("observationID", observationID);
        } catch (Exception ignored) {

        }

        Log.e("PARAMS", "Get Observations Questions Params: observationID=" + observationID);

        RawJSONRequest request = new RawJSONRequest(Request.Method.POST, Constants.GET_OBSERVATION_QUESTIONS_API, null, params, new StandardVolleyRequest.StandardVolleyRequestInterface<JSONObject, Void>() {
            @Override
            public Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> preProcessResponse(Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> response) {
                /* Validations provided by the standard API response format happen here */
                StandardAPIResponse responseApiModel = StandardAPIResponse.parseStandardAPIResponse(response.result.getIn());
                // A parsed standard response copies its status code into the container; otherwise
                // a non-standard error code and the unexpected-error message are set, which the
                // sender uses to choose the callback.
                if (responseApiModel != null) {
                    response.result.setStatusCode(responseApiModel.getStatusCode());
                } else {
                    /* Non-standard response: display an unexpected error to the user */
                    /* Note how a status code belonging to StandardVolleyRequest#StandardErrorStatus is set. */
                    response.result.setStatusMessage(GlobalDataSingleton.instance.applicationContext.getString(R.string.unexpectedError));
                    response.result.setStatusCode(StandardVolleyRequest.StandardErrorStatus.STATUS_NON_STANDARD_RESPONSE_ERROR.getErrorCode());
                }
                return response;
            }

            @Override
            public void onSuccessResponse(StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {

                try {
                    progressDialog.dismiss();
                    // The questions come from the "data" array of the response body; a missing
                    // array throws, and the catch only logs it, leaving an empty form.
                    mDataSet = RequestParser.parseObservationQuestions(OperationForm.this, response.getIn().getJSONArray("data"));
                    // Saving under observationID is what lets loadLocalData show this form later
                    // while offline.
                    db.saveQuestions(mDataSet, observationID);
                    loadData();
                } catch (Exception e) {
                    Log.e("LADE", "Error at...", e);
                }

            }

            @Override
            public void onErrorResponse(StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                try {
                    progressDialog.dismiss();

                    // The server's "message" field is preferred; if it is absent, the status
                    // message set in preProcessResponse is shown instead.
                    String message = response.getIn().optString("message", response.getStatusMessage());

                    new AlertDialog.Builder(OperationForm.this)
                            .setMessage(message)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Status code 700 logs the user out
                                    try {
                                        // The logout check runs only when the dialog's OK is
                                        // pressed, and only for the body status code "700"; any
                                        // other code just closes the dialog.
                                        if(response.getIn().getString("statusCode").equals("700")) {
                                            // logout
                                            Utils.getInstance().doLogOut(OperationForm.this);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            })
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                try {
                    // Network-level failures only remove the spinner, leaving an empty list with
                    // no message.
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
            }

            @Override
            public void onAlwaysCallback() {
                /* Invoked after either failure or success of the request */
            }
        }
        );
        volleyRequestSender.sendRequest(request);
    }

    /**
     * Shared end of both load paths: binds mDataSet to the list and builds one placeholder answer
     * per question.
     */
    private void loadData() {
        // Mode 1 is passed to the adapter as is; the callback is fired with the question, the
        // answer and their descriptions on each selection.
        operationQuestionsAdapter = new OperationQuestionsAdapter(this, 1, new OperationQuestionsAdapter.OperationQuestionsInterface() {
            @Override
            public void onAnswerSelection(String QuestionID, String AnswerID, String QuestionDesc, String AnswerDesc) {

                // The linear search updates the entry whose QuestionID matches; a selection for a
                // question with no entry changes nothing.
                for (int i = 0; i < mAnswersDataSet.size(); i++) {
                    if (mAnswersDataSet.get(i).QuestionID.equals(QuestionID)) {
                        mAnswersDataSet.get(i).AnswerID = AnswerID;
                        mAnswersDataSet.get(i).QuestionDesc = QuestionDesc;
                        mAnswersDataSet.get(i).AnswerDesc = AnswerDesc;
                        break;
                    }
                }

            }
        });
        operationFormRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        operationFormRecyclerview.setAdapter(operationQuestionsAdapter);
        // The adapter receives the same list the placeholders are built from, so the two stay in
        // the same order.
        operationQuestionsAdapter.setData(mDataSet);

        // Constants.FAKE_ANSWER_ID marks a question that has not been answered yet
        for (int i = 0; i < mDataSet.size(); i++) {
            // With three questions, three entries are added, each with FAKE_ANSWER_ID and empty
            // descriptions, until the callback replaces them.
            FormAnswersAndQuestions formAnswersAndQuestions = new FormAnswersAndQuestions();
            formAnswersAndQuestions.QuestionID = mDataSet.get(i).ObservationQuestionID;
            formAnswersAndQuestions.AnswerID = Constants.FAKE_ANSWER_ID;
            formAnswersAndQuestions.AnswerDesc = "";
            formAnswersAndQuestions.QuestionDesc = "";
            mAnswersDataSet.add(formAnswersAndQuestions);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sendTextView:
                // Every entry must hold a real answer; e.g. with three questions and two answered,
                // the third still has the placeholder, so a toast is shown and nothing is sent. An
                // empty list passes this check.
                allAnswered = true;
                for (int i = 0; i < mAnswersDataSet.size(); i++) {
                    if (mAnswersDataSet.get(i).AnswerID.equals(Constants.FAKE_ANSWER_ID)) {
                        allAnswered = false;
                        break;
                    }
                }
                if (!allAnswered) {
                    Toast.makeText(this, getResources().getString(R.string.allAnswersRequired), Toast.LENGTH_LONG).show();
                    return;
                }
                // Connectivity is checked again at send time, separately from the check made when
                // the questions were loaded.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    answerQuestions();
                } else {
                    // The form is saved before the dialog appears; the non-cancelable dialog then
                    // forces a choice between dismissPage and openOfflinePage.
                    saveFormOffline();
                    OfflineDialog offlineDialog = new OfflineDialog();
                    offlineDialog.setCancelable(false);
                    offlineDialog.show(getSupportFragmentManager(), "OperationForm");
                }

                break;

            case R.id.closePage:
                finish();
                break;
        }
    }


    /**
     * Posts the completed form with its comment and answers under a blocking spinner, and closes
     * the screen only on a 200 status.
     */
    private void answerQuestions() {
        progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();

        ContextUtility contextUtility = new ContextUtility(this);
        VolleyRequestSender volleyRequestSender = new VolleyRequestSender(contextUtility, false, "LogIn", Constants.DEFAULT_REQUEST_TIMEOUT);

        JSONObject params = new JSONObject();
        try {
            params.put("userID", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userID", ""));
            params.put("token", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userToken", ""));

            // Here "type" is "2" for fixed observers and "3" for all other user types, unlike the
            // mapping used when fetching questions.
            if (GlobalDataSingleton.instance.getUserType() == UserType.FixedObserver) {
                params.put("type", "2");
            } else {
                params.put("type", "3");
            }
            params.put("observationID", observationID);
            // The station id is taken from the launching intent and may be null if the extra was
            // not supplied.
            params.put("stationID", getIntent().getStringExtra("stationID"));
            params.put("comments", detailsEditTextView.getText().toString().trim());

            // Answers are sent as questionID and answerID pairs in mAnswersDataSet order;
            // descriptions are not included.
            JSONArray answersArray = new JSONArray();
            for (int i = 0; i < mAnswersDataSet.size(); i++) {
                JSONObject answer = new JSONObject();
                answer.put("questionID", mAnswersDataSet.get(i).QuestionID);
                answer.put("answerID", mAnswersDataSet.get(i).AnswerID);
                answersArray.put(answer);
            }
            params.put("answers", answersArray);

        } catch (Exception ignored) {

        }

        Log.e("PARAMS", "Answer Questions Params: observationID=" + observationID);

        RawJSONRequest request = new RawJSONRequest(Request.Method.POST, Constants.ANSWER_QUESTIONS_API, null, params, new StandardVolleyRequest.StandardVolleyRequestInterface<JSONObject, Void>() {
            @Override
            public Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> preProcessResponse(Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> response) {
                /* Validations provided by the standard API response format happen here */
                StandardAPIResponse responseApiModel = StandardAPIResponse.parseStandardAPIResponse(response.result.getIn());
                if (responseApiModel != null) {
                    response.result.setStatusCode(responseApiModel.getStatusCode());
                } else {
                    /* Non-standard response: display an unexpected error to the user */
                    /* Note how a status code belonging to StandardVolleyRequest#StandardErrorStatus is set. */
                    response.result.setStatusMessage(GlobalDataSingleton.instance.applicationContext.getString(R.string.unexpectedError));
                    response.result.setStatusCode(StandardVolleyRequest.StandardErrorStatus.STATUS_NON_STANDARD_RESPONSE_ERROR.getErrorCode());
                }
                return response;
            }

            @Override
            public void onSuccessResponse(StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {

                try {
                    progressDialog.dismiss();

                    // Only a body status of "200" finishes the screen; any other code just removes
                    // the spinner and keeps the form open for another try.
                    if (response.getIn().getString("statusCode").equals("200")) {
                        finish();
                    }
                } catch (Exception e) {
                    Log.e("LADE", "Error at...", e);
                }

            }

            @Override
            public void onErrorResponse(StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                try {
                    progressDialog.dismiss();

                    String message = response.getIn().optString("message", response.getStatusMessage());

                    new AlertDialog.Builder(OperationForm.this)
                            .setMessage(message)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Status code 700 logs the user out
                                    try {
                                        if(response.getIn().getString("statusCode").equals("700")) {
                                            // logout
                                            Utils.getInstance().doLogOut(OperationForm.this);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            })
                            .show();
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
                /* Invoked after either failure or success of the request */
            }
        }
        );
        volleyRequestSender.sendRequest(request);

    }

    /**
     * Stores everything answerQuestions would send, plus the user id and title, so the form can be
     * listed and sent later from the offline list.
     */
    private void saveFormOffline() {
        AppUser appUser = GlobalDataSingleton.instance.getAppUser();
        db.insertForm(getIntent().getStringExtra("stationID"), observationID, detailsEditTextView.getText().toString().trim(), mAnswersDataSet, appUser.UserID, Title);
    }


    /**
     * Reads the questions that getObservationQuestions cached for the same observationID; if none
     * were cached, whatever the helper returns is passed straight to loadData.
     */
    private void loadLocalData() {
        mDataSet = db.getStoredQuestionsAndOptions(observationID);
        loadData();
    }


    /**
     * Called by the OfflineDialog once the form has been saved locally; it just closes this
     * screen.
     */
    @Override
    public void dismissPage() {
        finish();
    }

    /**
     * Opens the offline list on top of this screen without finishing it.
     */
    @Override
    public void openOfflinePage() {
        startActivity(new Intent(this, OfflineList.class));
    }

    @Override
    protected void onResume() {
        try {
            // A fresh receiver is built on every resume, matching the unregister in onPause, so
            // only one is active while the screen is in front.
            mBroadCastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        notificationDialog = new AlertDialog.Builder(OperationForm.this)
                                .setTitle(intent.getStringExtra("notificationsTitle"))
                                .setMessage(intent.getStringExtra("notificationsBody"))
                                .setPositiveButton(getResources().getString(R.string.showAll), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        startActivity(new Intent(OperationForm.this, Notifications.class));

                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } catch (Exception notificationException) {
                        Log.e("LADE", "Exception at...", notificationException);
                    }
                }
            };
            // Registered with LocalBroadcastManager, so only broadcasts sent inside this app with
            // the action "notificationBroadCast" reach it.
            LocalBroadcastManager.getInstance(this).registerReceiver(mBroadCastReceiver, new IntentFilter("notificationBroadCast"));
        } catch (Exception notificationException) {

        }
        // super.onResume runs after registration and is still reached if registration throws,
        // since the catch is empty.
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // onPause normally removes the receiver already; this second call is wrapped so that
            // any exception here is ignored.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadCastReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        // Unregistering on pause stops notification dialogs from being shown while the screen is
        // in the background.
        super.onPause();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadCastReceiver);
        } catch (Exception ignored) {
        }
    }
}
