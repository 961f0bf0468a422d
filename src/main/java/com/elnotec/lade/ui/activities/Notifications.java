/*
 * Lists the user's notifications on a screen forced into Arabic and lets them be marked read on
 * the server, either one at a time or all at once. onCreate makes sure the global singleton exists
 * and sends the user back to Splash when no user is stored. Otherwise it binds the views and calls
 * getNotifications, which posts the user ID, token and type and rebuilds the adapter from the
 * returned data array. Tapping a row or the clear control calls markAsRead, which sends the chosen
 * IDs and, on a 200 status, flips Read flags in mDataSet and refreshes the adapter. While the
 * screen is resumed, a local broadcast with action notificationBroadCast reloads the whole list.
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
import com.elnotec.lade.data.utils.data.enums.UserType;
import com.elnotec.lade.data.utils.data.models.AppUser;
import com.elnotec.lade.data.utils.data.models.NotificationModel;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.global.ContextUtility;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.global.RequestParser;
import com.elnotec.lade.net.RawJSONRequest;
import com.elnotec.lade.net.StandardAPIResponse;
import com.elnotec.lade.net.StandardVolleyRequest;
import com.elnotec.lade.net.VolleyRequestSender;
import com.elnotec.lade.ui.adapters.NotificationsAdapter;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notifications extends AppCompatActivity implements View.OnClickListener {

    RecyclerView notificationsRecyclerView;
    NotificationsAdapter notificationsAdapter;
    /**
     * Starts empty, so the clear control finds nothing to clear before the first load. Each
     * successful fetch replaces the list as a whole, while markAsRead only edits Read flags in
     * place.
     */
    ArrayList<NotificationModel> mDataSet = new ArrayList<>();
    /**
     * Shared across reloads; getNotifications dismisses any previous dialog before creating the
     * next one.
     */
    ProgressDialog progressDialog;

    TextView pageTitle, clearNotifications;
    RelativeLayout close;
    ImageView closePage;

    AppUser mAppUser;

    AlertDialog notificationDialog;
    /**
     * Recreated in each onResume and unregistered in onPause and again in onDestroy.
     */
    BroadcastReceiver mBroadCastReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        // Must run before getAppUser, which reads from the singleton instance.
        if (GlobalDataSingleton.instance == null){
            GlobalDataSingleton.initialize(this);
        }
        mAppUser = GlobalDataSingleton.instance.getAppUser();
        // The early return leaves the views unbound and sends no request; the dialog clears
        // loggedIN and restarts at Splash in a fresh task.
        if (mAppUser == null){
            new AlertDialog.Builder(Notifications.this)
                    .setMessage(getResources().getString(R.string.emptyAppUser))
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences prefs = getSharedPreferences("LADE", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("loggedIN", false);
                            editor.commit();

                            Intent mIntent = new Intent(Notifications.this, Splash.class);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mIntent);
                        }
                    })
                    .show();
            return;
        }
        notificationsRecyclerView = (RecyclerView)findViewById(R.id.notificationsRecyclerView);
        pageTitle = (TextView)findViewById(R.id.pageTitle);
        clearNotifications = (TextView)findViewById(R.id.clearNotifications);

        close = (RelativeLayout)findViewById(R.id.close);
        close.setOnClickListener(this);

        pageTitle.setTypeface(Utils.getInstance().geSSBold(this));
        clearNotifications.setTypeface(Utils.getInstance().geSSBold(this));
        clearNotifications.setOnClickListener(this);
        closePage = (ImageView)findViewById(R.id.closePage);
        closePage.setOnClickListener(this);

        // This is the first load; later reloads come from the broadcast receiver registered in
        // onResume.
        getNotifications();


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Forces Arabic. Above N a configured context is attached and the method returns. At N,
        // setLocale is applied; below N, the locale field is set. In both of those cases,
        // resources are updated only after attaching, once getResources can be used.
        Locale locale = new Locale("ar");
        Locale.setDefault(locale);
        Configuration config = newBase.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                newBase = newBase.createConfigurationContext(config);
                super.attachBaseContext(newBase);
                return;
            }
        } else {
            config.locale = locale;
        }
        super.attachBaseContext(newBase);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private void getNotifications(){
        // getNotifications can run again on every broadcast, so a dialog that is still showing is
        // dismissed before a new one replaces the reference.
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = new ProgressDialog(Notifications.this, R.style.MyDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();

        VolleyRequestSender volleyRequestSender = new VolleyRequestSender(new ContextUtility(Notifications.this), false, "SignUp", Constants.DEFAULT_REQUEST_TIMEOUT);

        JSONObject parameters = new JSONObject();
        try{
            // Credentials are read from mAppUser; type is 1 for Citizen and 2 for every other user
            // type.
            parameters.put("userID", mAppUser.UserID);
            parameters.put("token", mAppUser.UserToken);
            if (mAppUser.Type == UserType.Citizen)
                parameters.put("type", "1");
            else
                parameters.put("type", "2");
        }catch (Exception e){

        }

        // preProcessResponse copies the envelope's status code, or sets the unexpected-error
        // message and the non-standard code when the body cannot be parsed.
        volleyRequestSender.sendRequest(new RawJSONRequest(Request.Method.POST, Constants.GET_NOTIFICATIONS_API, null, parameters, new StandardVolleyRequest.StandardVolleyRequestInterface<JSONObject, Void>() {

            @Override
            public Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> preProcessResponse(Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> response) {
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
                try{
                    // Dismissed before parsing; any exception afterwards is swallowed silently,
                    // leaving the previous list and adapter in place.
                    progressDialog.dismiss();
                    mDataSet = new ArrayList<>();
                    // Each success swaps in a fresh list built from the data array and builds a
                    // new adapter, so Read flags set locally are replaced by whatever the parsed
                    // data holds.
                    mDataSet = RequestParser.parseNotificationsRequest(response.getIn().getJSONArray("data"));
                    loadData();
                }catch (Exception ex){

                }
            }

            @Override
            public void onErrorResponse(final StandardVolleyRequest.ResponseContainer<JSONObject, Void> error) {
                try {
                    progressDialog.dismiss();
                    // A body without a message throws here, so no dialog appears; on OK, status
                    // 700 triggers logout and any other code only closes the dialog.
                    String errorMessage = error.getIn().getString("message");
                    new AlertDialog.Builder(Notifications.this)
                        .setMessage(errorMessage)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try{
                                    JSONObject errorJSON = error.getIn();
                                    String statusCode = errorJSON.getString("statusCode");

                                    if (statusCode.equals("700")){
                                        Utils.getInstance().doLogOut(Notifications.this);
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
                    // Network failures only close the spinner and leave the current list as it
                    // was.
                    progressDialog.dismiss();
                } catch (Exception e) {

                }
            }

            @Override
            public void onAlwaysCallback() {

            }
        }));
    }


    private void loadData(){
        // A row tap calls markAsRead for that position with clearAll false, even when the row is
        // already read.
        notificationsAdapter = new NotificationsAdapter(Notifications.this,
                1, new NotificationsAdapter.NotificationsInterface() {
            @Override
            public void onNotificationClick(int position) {
                markAsRead(position, false);
            }
        });
        notificationsRecyclerView.setLayoutManager(new LinearLayoutManager(Notifications.this));
        notificationsRecyclerView.setAdapter(notificationsAdapter);
        notificationsAdapter.setData(mDataSet);
    }


    /**
     * Position is used only when clearAll is false; otherwise every item currently unread is sent.
     * No spinner is shown for this request.
     */
    private void markAsRead(final int Position, final Boolean clearAll ){
        VolleyRequestSender volleyRequestSender = new VolleyRequestSender(new ContextUtility(Notifications.this), false, "SignUp", Constants.DEFAULT_REQUEST_TIMEOUT);

        JSONObject parameters = new JSONObject();
        try{
            parameters.put("userID", mAppUser.UserID);
            parameters.put("token", mAppUser.UserToken);
            if (mAppUser.Type == UserType.Citizen)
                parameters.put("type", "1");
            else
                parameters.put("type", "2");
            // Example: Read flags [true, false, false] with clearAll send the IDs of items 1 and
            // 2; without clearAll and with Position 0, item 0's ID is sent even though it is
            // already read.
            JSONArray notificationsToRead = new JSONArray();
            if (clearAll){
                for (int i = 0; i < mDataSet.size(); i++){
                    if (!mDataSet.get(i).Read){
                        notificationsToRead.put(mDataSet.get(i).ID);
                    }
                }
            }else{
                notificationsToRead.put(mDataSet.get(Position).ID);
            }
            // If building the payload throws, the exception is swallowed and the request is still
            // sent with whatever fields had already been put.
            parameters.put("notifications", notificationsToRead);
        }catch (Exception e){

        }
        volleyRequestSender.sendRequest(new RawJSONRequest(Request.Method.POST, Constants.READ_NOTIFICATIONS_URL, null, parameters, new StandardVolleyRequest.StandardVolleyRequestInterface<JSONObject, Void>() {

            @Override
            public Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> preProcessResponse(Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> response) {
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
                try{
                    JSONObject jsonResponse = response.getIn();
                    // Only a statusCode string of exactly "200" updates local state; any other
                    // value, or a missing key, leaves the Read flags untouched.
                    String statusCode = jsonResponse.getString("statusCode");
                    if (statusCode.equals("200")){
                        if (clearAll){
                            // Marks every item read, including ones already read, and redraws the
                            // whole list; the single-item branch redraws only the changed row.
                            for (int i = 0; i < mDataSet.size(); i++){
                                mDataSet.get(i).Read = true;
                            }
                            notificationsAdapter.notifyDataSetChanged();
                        }else{
                            mDataSet.get(Position).Read = true;
                            notificationsAdapter.notifyItemChanged(Position);
                        }
                    }
                }catch (Exception ex){

                }
            }

            @Override
            public void onErrorResponse(final StandardVolleyRequest.ResponseContainer<JSONObject, Void> error) {
                try {
                    // There is no spinner to dismiss here; a missing message skips the dialog, and
                    // status 700 logs the user out once they confirm.
                    String errorMessage = error.getIn().getString("message");
                    new AlertDialog.Builder(Notifications.this)
                        .setMessage(errorMessage)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try{
                                    JSONObject errorJSON = error.getIn();
                                    String statusCode = errorJSON.getString("statusCode");

                                    if (statusCode.equals("700")){
                                        Utils.getInstance().doLogOut(Notifications.this);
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

            // Network failures are ignored, so the rows keep their current Read state.
            @Override
            public void onVolleyError(StandardVolleyRequest.ResponseContainer<JSONObject, Void> error) {

            }

            @Override
            public void onAlwaysCallback() {

            }
        }));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.clearNotifications:
                // The request is sent only if at least one item is unread, so tapping clear on an
                // empty or fully read list does nothing; the 0 passed as the position is ignored
                // in clearAll mode.
                Boolean clearAll = false;
                for (int i = 0; i < mDataSet.size(); i++){
                    if (!mDataSet.get(i).Read){
                        clearAll = true;
                        break;
                    }
                }
                if (clearAll){
                    markAsRead(0, true);
                }
                break;
            case R.id.closePage:
            case R.id.close:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        try {
            // A new receiver is created on every resume; when it fires, getNotifications reloads
            // the whole list behind a new spinner.
            mBroadCastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        getNotifications();
                    } catch (Exception ex) {
                        Log.e("LADE", "Exception at...", ex);
                    }
                }
            };
            // Registration covers only the resumed period, since onPause unregisters this
            // receiver.
            LocalBroadcastManager.getInstance(Notifications.this).registerReceiver(mBroadCastReceiver, new IntentFilter("notificationBroadCast"));
        }catch (Exception e){

        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // onPause runs before this and has already unregistered the receiver; the call is
            // wrapped so any failure here is ignored.
            LocalBroadcastManager.getInstance(Notifications.this).unregisterReceiver(mBroadCastReceiver);
        }catch (Exception e){

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try{
            // Pairs with the registration in onResume, so no reload is triggered while the screen
            // is not in the foreground.
            LocalBroadcastManager.getInstance(Notifications.this).unregisterReceiver(mBroadCastReceiver);
        }catch (Exception e){

        }
    }
}
