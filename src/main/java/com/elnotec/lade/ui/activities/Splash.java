/*
 * Launch screen that forces the Arabic locale, starts a geo-IP lookup in the background and then
 * decides where the user goes. If the launch intent carries a "targetID" extra, it jumps straight
 * to Notifications. Otherwise a message delayed by Constants.splashTime checks the "LADE"
 * preferences. A stored login rebuilds the AppUser from those preferences, publishes it and its
 * type to GlobalDataSingleton and opens MainMenu. Without a stored login, the login controls
 * appear and the two text buttons pick a user type before opening sign-up or login; onDestroy
 * drops the pending message so a closed splash cannot still navigate.
 */
package com.elnotec.lade.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elnotec.lade.R;
import com.elnotec.lade.Volley.AppSingleton;
import com.elnotec.lade.data.utils.data.enums.UserType;
import com.elnotec.lade.data.utils.data.models.AppUser;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.utils.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Splash extends CommonActivity implements View.OnClickListener {

    //Handlers
    private Handler splashHandler;
    /**
     * Opened in onCreate before the delayed message is scheduled; the handler reads the saved user
     * fields through it.
     */
    SharedPreferences mSharedPreferences;

    // UI elements
    LinearLayout logInControlsContainer;
    /**
     * Both sit inside logInControlsContainer, which the handler reveals only when no login is
     * stored.
     */
    TextView citizenTextView, observerTextView;

    //------------------------------------------------------------------------------------------------
    //OVERRIDES
    //------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeCommon();
        setContentView(R.layout.activity_splash);
        // Runs asynchronously; its result only lands in GlobalDataSingleton, and nothing on this
        // screen waits for it.
        getIpAddressLocation();
        //Show Hash Key
        Utils.getInstance().printHashKey(this);

        //Change the language
        Utils.changeLocale(this);

        //Detect the UI elements
        logInControlsContainer = (LinearLayout) findViewById(R.id.logInControlsContainer);
        // The views must be found here, before loadFonts and before the delayed message, because
        // both use them.
        citizenTextView = (TextView) findViewById(R.id.citizenTextView);
        citizenTextView.setOnClickListener(this);

        observerTextView = (TextView) findViewById(R.id.observerTextView);
        observerTextView.setOnClickListener(this);

        //Set messages
        Message m = new Message();
        // handleMessage acts only on what == Constants.finishSplash, so this value is what
        // triggers the login check.
        m.what = Constants.finishSplash;

        //Get sharedPreference
        mSharedPreferences = getSharedPreferences("LADE", Context.MODE_PRIVATE);

        //Load fonts
        loadFonts();

        //Check if we have a notification
        try {
            // getExtras gives null when the intent has no extras, hence the null check below; any
            // exception in this block is swallowed and no navigation is scheduled.
            Bundle extras = getIntent().getExtras();
            Log.e("BallotWatch", "extras bundle: " + extras);
            boolean fromNotification = false;
            // Only the presence of "targetID" matters here; its value is not read.
            if (extras != null && extras.containsKey("targetID")) {
                fromNotification = true;
            }
            if (fromNotification) {
                Intent intent = new Intent(this, Notifications.class);
                // CLEAR_TASK with NEW_TASK removes every activity in the task, this splash
                // included, so Notifications becomes the root and Back does not return here; the
                // login check is never scheduled on this path.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                // Schedules the login check with the message built above.
                finishSplash(m);
            }
        } catch (Exception ex) {

        }

    }

    private void loadFonts() {
        citizenTextView.setTypeface(Utils.getInstance().geSSBold(this));
        observerTextView.setTypeface(Utils.getInstance().geSSBold(this));
    }

    /**
     * POSTs an empty JSON object to Constants.GEO_IP_URL, and Volley delivers the reply on the
     * main thread. A network error, or a reply lacking "city" or "country", stores nothing,
     * because getString throws and both handlers are empty.
     */
    void getIpAddressLocation() {
        final Map<String, String> params = new HashMap<>();
        JSONObject requestBody = new JSONObject(params);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                Constants.GEO_IP_URL, requestBody, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("BallotWatch", "Get IP response: " + response);
                    String cityName = response.getString("city");
                    String countryName = response.getString("country");
                    StringBuilder builder = new StringBuilder();
                    // Either field matching, compared lower-cased, is enough: a reply with city
                    // "Tripoli" and country "Lebanon" still takes this branch.
                    if (cityName.toLowerCase().equals("beirut") || countryName.toLowerCase().equals("lebanon")) {
                        builder.append(" بيروت ").append(",").append(" لبنان ");
                        // The singleton gets the fixed Arabic city and country text, not the
                        // values from the reply.
                        GlobalDataSingleton.instance.setCityAndCountry(String.valueOf(builder));
                    } else {
                        builder.append(cityName).append(",").append(countryName);
                    }
                } catch (Exception ignored) {
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Adding request to request queue
        jsObjRequest.setShouldCache(false);
        // Caching is off for this request, so every launch sends a fresh lookup.
        AppSingleton.getInstance(this).addToRequestQueue(jsObjRequest);
    }

    @SuppressLint("HandlerLeak")
    private void finishSplash(Message m) {
        // Created on the main thread, so handleMessage runs on the UI thread and may touch views.
        // The anonymous handler holds this activity until the delayed message is handled or
        // onDestroy drops it.
        splashHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == Constants.finishSplash) {
                    // The login flag is read fresh from the same "LADE" file; a missing key counts
                    // as logged out.
                    SharedPreferences prefs = getSharedPreferences("LADE", Context.MODE_PRIVATE);
                    boolean loggedIN = prefs.getBoolean("loggedIN", false);
                    if (loggedIN) {
                        //Get User data
                        AppUser appUser = new AppUser();
                        // Every missing field becomes an empty string rather than null.
                        appUser.UserID = mSharedPreferences.getString("userID", "");
                        appUser.FirstName = mSharedPreferences.getString("firstName", "");
                        appUser.LastName = mSharedPreferences.getString("lastName", "");
                        appUser.Email = mSharedPreferences.getString("email", "");
                        appUser.UserToken = mSharedPreferences.getString("userToken", "");
                        appUser.Phone = mSharedPreferences.getString("phone", "");
                        try{
                            appUser.LocationID = mSharedPreferences.getString("locationID", "");
                        }catch (Exception ex){}
                        try {
                            appUser.StationName = mSharedPreferences.getString("stationName", "");
                        }catch (Exception ex){}
                        try {
                            appUser.StationID = mSharedPreferences.getString("stationID", "");
                        }catch (Exception ex){}
                        try {
                            appUser.DistrictID = mSharedPreferences.getString("districtID", "");
                        }catch (Exception ex){}
                        try{
                            appUser.DistrictName = mSharedPreferences.getString("districtName", "");
                        }catch (Exception ex){}
                        // The stored "type" string picks the role: missing or "1" is Citizen, "2"
                        // is FixedObserver, and any other value, such as "3" or "", falls through
                        // to MobileObserver.
                        if (getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("type", "1").equals("1")) {
                            appUser.Type = UserType.Citizen;
                            GlobalDataSingleton.instance.setUserType(UserType.Citizen);
                        } else {
                            if (getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("type", "1").equals("2")) {
                                appUser.Type = UserType.FixedObserver;
                                GlobalDataSingleton.instance.setUserType(UserType.FixedObserver);
                            } else {
                                appUser.Type = UserType.MobileObserver;
                                GlobalDataSingleton.instance.setUserType(UserType.MobileObserver);
                            }
                        }
                        // The user and its type are both published before MainMenu starts, so the
                        // next screen can read them from the singleton.
                        GlobalDataSingleton.instance.setAppUser(appUser);
                        startActivity(new Intent(Splash.this, MainMenu.class));
                        // Finishing removes the splash from the back stack.
                        finish();
                    } else {
                        // With no stored login, the user stays here and chooses a role through the
                        // two text buttons.
                        logInControlsContainer.setVisibility(View.VISIBLE);
                    }
                }
                super.handleMessage(msg);
            }
        };
        // The check fires Constants.splashTime milliseconds from now.
        splashHandler.sendMessageDelayed(m, Constants.splashTime);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending message stops the handler from starting MainMenu or touching views
        // after this activity is gone.
        if (splashHandler != null) splashHandler.removeMessages(Constants.finishSplash);
        super.onDestroy();
    }

    //Force the Arabic locale
    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate. Locale.setDefault changes the default for the whole process, not
        // just this screen. From API 25 up, the base is wrapped in a context built from the Arabic
        // configuration. On API 24 and below, the base is attached first, because getResources
        // needs it, and its resources are then updated in place.
        Locale myLocale;
        myLocale = new Locale("ar");
        Locale.setDefault(myLocale);
        Configuration config = newBase.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(myLocale);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                super.attachBaseContext(newBase.createConfigurationContext(config));
            } else {
                super.attachBaseContext(newBase);
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            }
        } else {
            config.locale = myLocale;
            super.attachBaseContext(newBase);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.citizenTextView:
                // The chosen type is stored globally before the next screen opens.
                GlobalDataSingleton.instance.setUserType(UserType.Citizen);
                startActivity(new Intent(this, Signup.class));
                break;
            case R.id.observerTextView:
                // Observers go to login with the type preset to FixedObserver; this click handler
                // never picks MobileObserver, which only arises from a stored login in the delayed
                // check.
                GlobalDataSingleton.instance.setUserType(UserType.FixedObserver);
                startActivity(new Intent(this, login.class));
                break;
        }
    }
}
