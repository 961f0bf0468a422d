/*
 * Drives the home screen shown after login: it checks that a logged-in AppUser exists in
 * GlobalDataSingleton, builds the drawer and the tiles, and shapes them by user type, with
 * citizens seeing fewer options than observers. Each resume either refreshes the profile from the
 * server, when AppStatus reports online, or fills the drawer counters straight from the cached
 * AppUser. Both paths lead to loadSideMenuDetails and the power-save check, the online one only on
 * a successful reply. Taps route through one onClick switch to other activities, the dialer, a
 * mail app or POST requests sent with VolleyRequestSender. The user is captured once into mAppUser
 * in onCreate for the token and help requests, while the profile request reads its credentials
 * from the "LADE" preferences.
 */
package com.elnotec.lade.ui.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.firebase.iid.FirebaseInstanceId;
import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.enums.PagesType;
import com.elnotec.lade.data.utils.data.enums.UserType;
import com.elnotec.lade.data.utils.data.models.AppUser;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.global.ContextUtility;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.net.RawJSONRequest;
import com.elnotec.lade.net.StandardAPIResponse;
import com.elnotec.lade.net.StandardVolleyRequest;
import com.elnotec.lade.net.VolleyRequestSender;
import com.elnotec.lade.utils.AppStatus;
import com.elnotec.lade.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as its own listener for the NavigationView menu and for every clickable view wired in
 * initViews, so a single instance handles all taps on this screen.
 */
public class MainMenu extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * View references filled by initViews. They stay null when onCreate returns early for a
     * missing user, so any method that touches them depends on the normal startup path having run.
     */
    TextView observeElectionsTextView;
    TextView emailTextView;
    TextView placeHolderSpace;
    TextView offlineMenuTextView;
    TextView requestHelpTexttView;
    TextView historyItemsCount;
    TextView notificationsCount;
    TextView reportViolationTextView;
    TextView logoutTextView;
    TextView historyTextView;
    TextView notificationsTextView;
    TextView contactUsTextView;
    TextView statusTextView;
    TextView aboutTextView;
    TextView termsTextView;
    TextView privacyTextView;
    TextView profileTextView;
    TextView toolbar_title;
    TextView electionsGuideTextView;
    TextView dayTimeTextView;
    TextView dayPeriodTextView;
    TextView formattedDateTextView;
    ImageView closeMenu;
    ImageView timeBackground;
    TextView userLocationtextView;
    RelativeLayout governorateLayout;
    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;
    NavigationView navigationView;
    /**
     * Clickable tiles and drawer rows, each matched by its view id in onClick.
     */
    RelativeLayout contactByEmailRelativeLayout, requestHelpRelativeLayout, notificationsRelativeLayout,
            observeElectionsRelativeLayout, reportViolationRelativeLayout,
            electionGuideRelativeLayout, historyRelativeLayout, contactNumberRelativeLayout;

    /**
     * Holds the dialog built by the notification receiver; each broadcast replaces the reference
     * with a new dialog.
     */
    AlertDialog notificationDialog;
    /**
     * Shared by the missing-user dialog in onCreate and the logout confirmation, so it refers to
     * whichever of the two was built last.
     */
    AlertDialog Dialog;
    /**
     * Blocking spinner for getProfileInfo. Each call creates a new instance, and the success,
     * error and Volley-error callbacks each dismiss it.
     */
    ProgressDialog progressDialog;
    Toolbar toolbar;
    RelativeLayout close;
    /**
     * Rebuilt and registered with LocalBroadcastManager on every onResume. onPause and onDestroy
     * both unregister it, each inside a try, so a failed unregister is ignored.
     */
    BroadcastReceiver mBroadCastReceiver;

    /**
     * Snapshot of the logged-in user taken in onCreate. saveDeviceToken and requestHelp read its
     * UserID, UserToken and Type, so they rely on onCreate having passed the null check.
     */
    AppUser mAppUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        // GlobalDataSingleton.instance is a static field that may not be set yet; creating it here
        // lets the next line read the user.
        if (GlobalDataSingleton.instance == null) {
            GlobalDataSingleton.initialize(this);
        }
        mAppUser = GlobalDataSingleton.instance.getAppUser();
        // Without a user the screen cannot be built. The dialog's OK clears the loggedIN flag in
        // the "LADE" preferences and restarts Splash in a new, cleared task, and the return skips
        // all view setup below.
        if (mAppUser == null) {
            Dialog = new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.emptyAppUser))
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SharedPreferences pref = getSharedPreferences("LADE", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean("loggedIN", false);
                            // commit writes synchronously, so the cleared flag is stored before
                            // Splash is launched on the next line.
                            editor.commit();
                            Intent intent = new Intent(MainMenu.this, Splash.class);
                            // NEW_TASK combined with CLEAR_TASK removes this activity and
                            // everything under it from the back stack, so Back from Splash cannot
                            // come back here.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }).show();
            return;
        }

        // The toolbar has to be installed as the support action bar before the drawer toggle is
        // built with it and before getSupportActionBar is called below.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation icon to the drawer; syncState then makes the
        // icon match the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // navigationView must be assigned before initViews, which looks up most drawer rows
        // through it.
        navigationView.setNavigationItemSelectedListener(this);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        testLink();
        // Runs after both toolbar and navigationView are set, since initViews searches inside both
        // of them.
        initViews();
        // Sends the current Firebase device token to the server each time this screen is created.
        saveDeviceToken(false);
    }

    private void testLink() {
        try {
            String link = "";
            String response = Utils.getInstance().downloadUrl(link);
            Log.e("LADE", "Ip link response: " + response);
        } catch (Exception e) {

        }
    }

    /**
     * Looks up and wires every view, then adjusts visibility to the user type and ends with fonts
     * and the date banner. Views inside the drawer are found through navigationView, the rest
     * through the activity. loadFonts and setDayPeriod must come last because they dereference
     * fields assigned here.
     */
    private void initViews() {
        timeBackground = (ImageView) findViewById(R.id.timeBackground);
        observeElectionsRelativeLayout = (RelativeLayout) findViewById(R.id.observeElectionsRelativeLayout);
        observeElectionsRelativeLayout.setOnClickListener(this);
        reportViolationRelativeLayout = (RelativeLayout) findViewById(R.id.reportViolationRelativeLayout);
        reportViolationRelativeLayout.setOnClickListener(this);
        electionGuideRelativeLayout = (RelativeLayout) findViewById(R.id.electionGuideRelativeLayout);
        electionGuideRelativeLayout.setOnClickListener(this);
        placeHolderSpace = (TextView) findViewById(R.id.placeHolderSpace);

        requestHelpRelativeLayout = (RelativeLayout) navigationView.findViewById(R.id.requestHelpRelativeLayout);
        requestHelpRelativeLayout.setOnClickListener(this);
        aboutTextView = (TextView) navigationView.findViewById(R.id.aboutTextView);
        aboutTextView.setOnClickListener(this);
        privacyTextView = (TextView) navigationView.findViewById(R.id.privacyTextView);
        privacyTextView.setOnClickListener(this);
        termsTextView = (TextView) navigationView.findViewById(R.id.termsTextView);
        termsTextView.setOnClickListener(this);
        historyRelativeLayout = (RelativeLayout) navigationView.findViewById(R.id.historyRelativeLayout);
        historyRelativeLayout.setOnClickListener(this);
        notificationsRelativeLayout = (RelativeLayout) navigationView.findViewById(R.id.notificationsRelativeLayout);
        notificationsRelativeLayout.setOnClickListener(this);
        contactNumberRelativeLayout = (RelativeLayout) navigationView.findViewById(R.id.contactNumberRelativeLayout);
        contactNumberRelativeLayout.setOnClickListener(this);
        // Found through the activity instead of navigationView; the activity's findViewById
        // searches the whole content tree, which includes the drawer.
        contactByEmailRelativeLayout = (RelativeLayout) findViewById(R.id.contactByEmailRelativeLayout);
        contactByEmailRelativeLayout.setOnClickListener(this);
        profileTextView = (TextView) navigationView.findViewById(R.id.profileTextView);
        profileTextView.setOnClickListener(this);
        offlineMenuTextView = (TextView) navigationView.findViewById(R.id.offlineMenuTextView);
        offlineMenuTextView.setOnClickListener(this);
        closeMenu = (ImageView) navigationView.findViewById(R.id.closeMenu);
        // Only the close row gets a click listener; the closeMenu image has none, so taps reach
        // the drawer-closing case through the row.
        close = (RelativeLayout) navigationView.findViewById(R.id.close);
        close.setOnClickListener(this);
        userLocationtextView = (TextView) findViewById(R.id.userLocationtextView);
        governorateLayout = (RelativeLayout) findViewById(R.id.governorateLayout);
        reportViolationTextView = (TextView) findViewById(R.id.reportViolationTextView);
        observeElectionsTextView = (TextView) findViewById(R.id.observeElectionsTextView);
        electionsGuideTextView = (TextView) findViewById(R.id.electionsGuideTextView);
        dayTimeTextView = (TextView) findViewById(R.id.dayTimeTextView);
        dayPeriodTextView = (TextView) findViewById(R.id.dayPeriodTextView);
        formattedDateTextView = (TextView) findViewById(R.id.formattedDateTextView);
        statusTextView = (TextView) navigationView.findViewById(R.id.statusTextView);
        // Reflects connectivity at the moment the views are built.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            statusTextView.setText(getResources().getString(R.string.online));
        } else {
            statusTextView.setText(getResources().getString(R.string.offline));
        }
        historyTextView = (TextView) navigationView.findViewById(R.id.historyTextView);
        historyItemsCount = (TextView) navigationView.findViewById(R.id.historyItemsCount);
        notificationsTextView = (TextView) navigationView.findViewById(R.id.notificationsTextView);
        notificationsCount = (TextView) navigationView.findViewById(R.id.notificationsCount);
        contactUsTextView = (TextView) navigationView.findViewById(R.id.contactUsTextView);
        emailTextView = (TextView) navigationView.findViewById(R.id.emailTextView);
        requestHelpTexttView = (TextView) navigationView.findViewById(R.id.requestHelpTexttView);
        logoutTextView = (TextView) navigationView.findViewById(R.id.logoutTextView);
        logoutTextView.setOnClickListener(this);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);

        // Citizens lose the observe tile and the help row, and the placeholder space is shown
        // instead. The location views turn INVISIBLE rather than GONE, so they keep their space in
        // the layout.
        if (GlobalDataSingleton.instance.getAppUser().Type == UserType.Citizen) {     //Citizen
            observeElectionsRelativeLayout.setVisibility(View.GONE);
            placeHolderSpace.setVisibility(View.VISIBLE);
            requestHelpRelativeLayout.setVisibility(View.GONE);
            userLocationtextView.setVisibility(View.INVISIBLE);
            governorateLayout.setVisibility(View.INVISIBLE);
            electionsGuideTextView.setText(getResources().getString(R.string.citizenGuide));
        } else {
            observeElectionsRelativeLayout.setVisibility(View.VISIBLE);
            placeHolderSpace.setVisibility(View.GONE);
            userLocationtextView.setVisibility(View.VISIBLE);
            governorateLayout.setVisibility(View.VISIBLE);
            electionsGuideTextView.setText(getResources().getString(R.string.observerGuide));
            StringBuilder builder = new StringBuilder();
            builder.append(GlobalDataSingleton.instance.getAppUser().DistrictName);
            if (GlobalDataSingleton.instance.getAppUser().Type == UserType.FixedObserver) {
                builder.append(" - ");
                builder.append(GlobalDataSingleton.instance.getAppUser().StationName);
            }
            userLocationtextView.setText(String.valueOf(builder));
        }
        loadFonts();
        setDayPeriod();
    }

    /**
     * Sets the AM/PM label and the Arabic date line, and swaps the banner in the evening. All
     * three come from a single Calendar read of the current time.
     */
    private void setDayPeriod() {
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            dayPeriodTextView.setText(getResources().getString(R.string.time_am));
        } else {
            dayPeriodTextView.setText(getResources().getString(R.string.time_pm));
        }
        StringBuilder formattedString = new StringBuilder();
        try {
            // Day and month names are formatted in Arabic. The singleton's city and country text
            // is appended directly, with no separator added here. Any exception leaves the date
            // view as it was.
            String formattedDate = new SimpleDateFormat("EEE dd MMM", new Locale("ar")).format(calendar.getTime());
            formattedString.append(formattedDate).append(GlobalDataSingleton.instance.getCityAndCountry());
            formattedDateTextView.setText(formattedString + "");
        } catch (Exception e) {

        }
        // HOUR_OF_DAY runs from 0 to 23, so the evening banner covers 18:00 to 23:59. For example,
        // at 19:30 HOUR_OF_DAY is 19 and AM_PM is PM, which sets the banner. At 17:59 it is 17, so
        // no image is set here and the layout's image stays.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 18 && calendar.get(Calendar.AM_PM) == Calendar.PM) {
            timeBackground.setImageResource(R.drawable.evening_banner);
        }
    }

    /**
     * Applies the Utils typefaces to the labels. It runs after initViews has assigned every field
     * it uses, since a null view here would throw.
     */
    private void loadFonts() {
        userLocationtextView.setTypeface(Utils.getInstance().geSSLight(this));
        reportViolationTextView.setTypeface(Utils.getInstance().geSSBold(this));
        observeElectionsTextView.setTypeface(Utils.getInstance().geSSBold(this));
        electionsGuideTextView.setTypeface(Utils.getInstance().geSSBold(this));
        formattedDateTextView.setTypeface(Utils.getInstance().geSSBold(this));
        profileTextView.setTypeface(Utils.getInstance().geSSBold(this));
        historyTextView.setTypeface(Utils.getInstance().geSSBold(this));
        contactUsTextView.setTypeface(Utils.getInstance().geSSLight(this));
        offlineMenuTextView.setTypeface(Utils.getInstance().geSSBold(this));
        notificationsTextView.setTypeface(Utils.getInstance().geSSBold(this));
        logoutTextView.setTypeface(Utils.getInstance().geSSBold(this));
        toolbar_title.setTypeface(Utils.getInstance().geSSBold(this));
        dayTimeTextView.setTypeface(Utils.getInstance().geSSBold(this));
        dayPeriodTextView.setTypeface(Utils.getInstance().geSSLight(this));
        statusTextView.setTypeface(Utils.getInstance().robotoRegular(this));
        historyItemsCount.setTypeface(Utils.getInstance().geSSLight(this));
        notificationsCount.setTypeface(Utils.getInstance().geSSLight(this));
        emailTextView.setTypeface(Utils.getInstance().geSSLight(this));
        requestHelpTexttView.setTypeface(Utils.getInstance().geSSLight(this));
        aboutTextView.setTypeface(Utils.getInstance().geSSLight(this));
        privacyTextView.setTypeface(Utils.getInstance().geSSLight(this));
        termsTextView.setTypeface(Utils.getInstance().geSSLight(this));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Locale locale = new Locale("ar");
        Locale.setDefault(locale);

        Configuration config = newBase.getResources().getConfiguration();

        // There are three paths by API level. Above 24, the activity attaches to a new context
        // built from the changed configuration. At exactly 24, setLocale is called and the change
        // is pushed later with updateConfiguration. Below 24, the public locale field is assigned
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                super.attachBaseContext(newBase.createConfigurationContext(config));
                return;
            }
        } else {
            config.locale = locale;
        }

        // getResources works only once a base context is attached, so updateConfiguration has to
        // follow super.attachBaseContext.
        super.attachBaseContext(newBase);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user. Any failure to start it, such as there being no dialer, is swallowed.
     */
    private void openDialer() {
        String telNumber = "tel:" + getResources().getString(R.string.contactNumber);
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(telNumber));
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Opens whichever app handles a mailto link, addressed to R.string.info, with empty subject
     * and body extras. If no such app exists, the ActivityNotFoundException is dropped and nothing
     * happens.
     */
    private void openGMailApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + getResources().getString(R.string.info)));
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.contactNumberRelativeLayout:
                openDialer();
                break;
            case R.id.logoutTextView:
                doLogOut();
                break;
            case R.id.profileTextView:
                intent = new Intent(MainMenu.this, Profile.class);
                startActivity(intent);
                break;
            case R.id.notificationsRelativeLayout:
                intent = new Intent(MainMenu.this, Notifications.class);
                startActivity(intent);
                break;
            case R.id.historyRelativeLayout:
                intent = new Intent(MainMenu.this, History.class);
                startActivity(intent);
                break;
            case R.id.aboutTextView:
                // Pages receives the About, Terms or Privacy choice through GlobalDataSingleton,
                // not through an intent extra, so setPagesType must come before startActivity.
                GlobalDataSingleton.instance.setPagesType(PagesType.About);
                intent = new Intent(MainMenu.this, Pages.class);
                startActivity(intent);
                break;
            case R.id.termsTextView:
                GlobalDataSingleton.instance.setPagesType(PagesType.Terms);
                intent = new Intent(MainMenu.this, Pages.class);
                startActivity(intent);
                break;
            case R.id.privacyTextView:
                GlobalDataSingleton.instance.setPagesType(PagesType.Privacy);
                intent = new Intent(MainMenu.this, Pages.class);
                startActivity(intent);
                break;
            case R.id.reportViolationRelativeLayout:
                intent = new Intent(MainMenu.this, ReportViolation.class);
                startActivity(intent);
                break;
            case R.id.observeElectionsRelativeLayout:
                intent = new Intent(MainMenu.this, ObserveElections.class);
                startActivity(intent);
                break;
            case R.id.contactByEmailRelativeLayout:
                openGMailApp();
                break;
            case R.id.offlineMenuTextView:
                intent = new Intent(MainMenu.this, OfflineList.class);
                startActivity(intent);
                break;
            case R.id.close:
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.requestHelpRelativeLayout:
                requestHelp();
                break;
            case R.id.electionGuideRelativeLayout:
                intent = new Intent(MainMenu.this, Guides.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            getProfileInfo();
        } else {
            loadSideMenuDetails();
        }
        try {
            // Turns each notification broadcast into a dialog, titled and filled from the
            // notificationsTitle and notificationsBody extras. Show All opens Notifications, and
            // Cancel only dismisses.
            mBroadCastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        notificationDialog = new AlertDialog.Builder(MainMenu.this)
                                .setTitle(intent.getStringExtra("notificationsTitle"))
                                .setMessage(intent.getStringExtra("notificationsBody"))
                                .setPositiveButton(MainMenu.this.getResources().getString(R.string.showAll), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(MainMenu.this, Notifications.class);
                                        MainMenu.this.startActivity(intent);
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } catch (Exception e) {
                        // Any failure while building or showing the dialog is logged, and that
                        // broadcast is then dropped.
                        Log.e("LADE", "Exception at...", e);
                    }
                }
            };
            // Registered with the local manager, so it hears only in-app broadcasts sent with the
            // action notificationBroadCast.
            LocalBroadcastManager.getInstance(this).registerReceiver((mBroadCastReceiver),
                    new IntentFilter("notificationBroadCast")
            );
        } catch (Exception e) {

        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Repeats the unregister done in onPause; the try keeps any exception from this second
        // attempt from leaving onDestroy.
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadCastReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so notification dialogs are raised only between
        // resume and pause.
        super.onPause();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadCastReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Posts the user id, auth token, user type and device token to the token endpoint. On logout,
     * isLogOut skips the Firebase lookup, so the deviceToken field carries its initial value
     * instead of the current token. The reply is normalised in preProcessResponse, but none of the
     * outcome callbacks act on it.
     */
    private void saveDeviceToken(boolean isLogOut) {
        String deviceToken = "";
        if (!isLogOut) {
            deviceToken = FirebaseInstanceId.getInstance().getToken();
        }
        VolleyRequestSender volleyRequestSender = new VolleyRequestSender(new ContextUtility(getApplicationContext()), false, "saveToken", Constants.DEFAULT_REQUEST_TIMEOUT);
        JSONObject postData = new JSONObject();
        try {
            postData.put("userID", mAppUser.UserID);
            postData.put("token", mAppUser.UserToken);
            postData.put("deviceToken", deviceToken);
            // The type code is "1" for Citizen and "2" for every other user type.
            if (mAppUser.Type == UserType.Citizen) {
                postData.put("type", "1");
            } else {
                postData.put("type", "2");
            }
            Log.e("LADE", "Save Device token params" + postData.names());
        } catch (Exception e) {

        }
        StandardVolleyRequest<JSONObject, Void> standardVolleyRequest = new RawJSONRequest(Request.Method.POST, Constants.UPDATE_DEVICE_TOKEN_API, null, postData,
                new StandardVolleyRequest.StandardVolleyRequestInterface<JSONObject, Void>() {
                    @Override
                    public void onAlwaysCallback() {

                    }

                    @Override
                    public Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> preProcessResponse(Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> pResponse) {
                        // Normalises the reply before the outcome callbacks. A body that parses as
                        // the standard API shape supplies its own status code. One that does not
                        // gets the unexpectedError text and the non-standard-response error code.
                        final StandardAPIResponse standardAPIResponse = StandardAPIResponse.parseStandardAPIResponse(pResponse.result.getIn());
                        if (standardAPIResponse != null) {
                            pResponse.result.setStatusCode(standardAPIResponse.getStatusCode());
                        } else {
                            pResponse.result.setStatusMessage(GlobalDataSingleton.instance.applicationContext.getString(R.string.unexpectedError));
                            pResponse.result.setStatusCode(StandardVolleyRequest.StandardErrorStatus.STATUS_NON_STANDARD_RESPONSE_ERROR.getErrorCode());
                        }
                        return pResponse;
                    }

                    @Override
                    public void onSuccessResponse(StandardVolleyRequest.ResponseContainer<JSONObject, Void> pResponse) {
                    }

                    @Override
                    public void onErrorResponse(StandardVolleyRequest.ResponseContainer<JSONObject, Void> pResponse) {

                    }

                    @Override
                    public void onVolleyError(StandardVolleyRequest.ResponseContainer<JSONObject, Void> pResponse) {

                    }

                }
        );
        volleyRequestSender.sendRequest(standardVolleyRequest);
    }

    /**
     * Asks for confirmation. OK sends the logout token update, clears loggedIN and restarts Splash
     * in a cleared task; Cancel only closes the dialog.
     */
    private void doLogOut() {
        Dialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.confirm_logout))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Runs first, while mAppUser still holds the id and token the request
                        // needs. Nothing here waits for its reply before Splash is started.
                        saveDeviceToken(true);
                        SharedPreferences pref = getSharedPreferences("LADE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("loggedIN", false);
                        editor.commit();
                        Intent intent = new Intent(MainMenu.this, Splash.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Refreshes the profile from the server behind a non-cancelable spinner. Credentials come from
     * the "LADE" preferences, defaulting to empty strings, and the type code comes from the
     * singleton. On success the returned fields are copied into preferences and the counters
     * reloaded. A server error shows its message, and a transport error shows the status message.
     */
    private void getProfileInfo() {
        progressDialog = new ProgressDialog(MainMenu.this, R.style.MyDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();
        VolleyRequestSender volleyRequestSender = new VolleyRequestSender(new ContextUtility(MainMenu.this), false, "LogIn", Constants.DEFAULT_REQUEST_TIMEOUT);
        JSONObject postData = new JSONObject();
        try {
            postData.put("userID", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userID", ""));
            postData.put("token", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userToken", ""));
            // Uses the same type mapping as saveDeviceToken: "1" for Citizen, "2" for anything
            // else.
            if (GlobalDataSingleton.instance.getUserType() == UserType.Citizen) {
                postData.put("type", "1");
            } else {
                postData.put("type", "2");
            }
        } catch (Exception e) {

        }
        StandardVolleyRequest<JSONObject, Void> standardVolleyRequest = new RawJSONRequest(Request.Method.POST, Constants.GET_PROFILE_INFO, null, postData,
                new StandardVolleyRequest.StandardVolleyRequestInterface<JSONObject, Void>() {
                    @Override
                    public void onAlwaysCallback() {

                    }

                    @Override
                    public Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> preProcessResponse(Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> pResponse) {
                        final StandardAPIResponse standardAPIResponse = StandardAPIResponse.parseStandardAPIResponse(pResponse.result.getIn());
                        if (standardAPIResponse != null) {
                            pResponse.result.setStatusCode(standardAPIResponse.getStatusCode());
                        } else {
                            pResponse.result.setStatusMessage(GlobalDataSingleton.instance.applicationContext.getString(R.string.unexpectedError));
                            pResponse.result.setStatusCode(StandardVolleyRequest.StandardErrorStatus.STATUS_NON_STANDARD_RESPONSE_ERROR.getErrorCode());
                        }
                        return pResponse;
                    }

                    @Override
                    public void onSuccessResponse(StandardVolleyRequest.ResponseContainer<JSONObject, Void> pResponse) {
                        try {
                            progressDialog.dismiss();
                            AppUser appUser = GlobalDataSingleton.instance.getAppUser();
                            // If the reply has no data object, getJSONObject throws. The outer
                            // catch then logs it before commit, so the stored profile stays as it
                            // was.
                            JSONObject jsonObject = pResponse.getIn().getJSONObject("data");
                            SharedPreferences pref = getSharedPreferences("LADE", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            // The id is read outside any inner try, so a reply without id aborts
                            // the whole update before commit. Every field below is wrapped on its
                            // own, so one missing key skips only that key. The id is also the only
                            // value copied onto the AppUser object itself.
                            appUser.UserID = jsonObject.getString("id");
                            try {
                                editor.putString("userID", jsonObject.getString("id"));
                            } catch (Exception e) {

                            }
                            try {
                                editor.putString("firstName", jsonObject.getString("firstName"));
                            } catch (Exception e) {

                            }
                            try {
                                editor.putString("lastName", jsonObject.getString("lastName"));
                            } catch (Exception e) {

                            }
                            try {
                                editor.putString("phone", jsonObject.getString("phone"));
                            } catch (Exception e) {

                            }
                            try {
                                editor.putString("email", jsonObject.getString("email"));
                            } catch (Exception e) {

                            }
                            try {
                                editor.putString("userToken", jsonObject.getString("token"));
                            } catch (Exception e) {

                            }
                            try {
                                editor.putString("violations", jsonObject.getString("violations"));
                            } catch (Exception e) {

                            }
                            try {
                                editor.putString("observations", jsonObject.getString("observations"));
                            } catch (Exception e) {

                            }
                            try {
                                editor.putString("notifications", jsonObject.getString("notifications"));
                            } catch (Exception e) {

                            }
                            try {
                                editor.putString("locationID", jsonObject.getString("locationID"));
                            } catch (Exception e) {

                            }
                            try {
                                editor.putString("type", jsonObject.getString("type"));
                            } catch (Exception e) {

                            }
                            // Station and district are nested objects. If the object is missing,
                            // both its id and its name are skipped. If only the id key is missing,
                            // the name is still stored.
                            try {
                                JSONObject stationJsonObject = jsonObject.getJSONObject("station");
                                try {
                                    editor.putString("stationID", stationJsonObject.getString("id"));
                                } catch (Exception e) {

                                }
                                editor.putString("stationName", stationJsonObject.getString("station"));
                            } catch (Exception e) {

                            }
                            try {
                                JSONObject districtJsonObject = jsonObject.getJSONObject("district");
                                try {
                                    editor.putString("districtID", districtJsonObject.getString("id"));
                                } catch (Exception e) {

                                }
                                editor.putString("districtName", districtJsonObject.getString("district"));
                            } catch (Exception e) {

                            }
                            // Stores back the AppUser whose UserID changed above, writes all
                            // preference edits in one synchronous commit, and then refreshes the
                            // drawer counters.
                            GlobalDataSingleton.instance.setAppUser(appUser);
                            editor.commit();
                            loadSideMenuDetails();
                        } catch (Exception e) {
                            Log.e("LADE", "Parsing error at...", e);
                        }
                    }

                    @Override
                    public void onErrorResponse(final StandardVolleyRequest.ResponseContainer<JSONObject, Void> pResponse) {
                        try {
                            progressDialog.dismiss();
                            String vMessage = pResponse.getIn().getString("message");
                            new android.support.v7.app.AlertDialog.Builder(MainMenu.this)
                                    .setMessage(vMessage)
                                    .setPositiveButton(MainMenu.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                if (pResponse.getIn().getString("statusCode").equals("700")) {
                                                    Utils.getInstance().doLogOut(MainMenu.this);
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
                    public void onVolleyError(StandardVolleyRequest.ResponseContainer<JSONObject, Void> pResponse) {
                        try {
                            progressDialog.dismiss();
                            String vMessage = pResponse.getStatusMessage();
                            new android.support.v7.app.AlertDialog.Builder(MainMenu.this)
                                    .setMessage(vMessage)
                                    .setPositiveButton(MainMenu.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    }).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        volleyRequestSender.sendRequest(standardVolleyRequest);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void loadSideMenuDetails() {
        AppUser appUser = GlobalDataSingleton.instance.getAppUser();
        if (appUser == null) {
            new AlertDialog.Builder(MainMenu.this)
                    .setMessage(getResources().getString(R.string.emptyAppUser))
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SharedPreferences pref = getSharedPreferences("LADE", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean("loggedIN", false);
                            editor.commit();
                            Intent intent = new Intent(MainMenu.this, Splash.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }).show();
            return;
        }
        // The counts are strings, and each is parsed on its own so one bad value does not lose the
        // other. For example, ViolationsCount "3" and ObservationCount "2" give 5. "3" with null
        // gives 3, because parseInt throws on null and that term is skipped.
        int historyCount = 0;
        int notIntCount = 0;
        try {
            historyCount = historyCount + Integer.parseInt(appUser.ViolationsCount);
        } catch (Exception e) {

        }
        try {
            historyCount = historyCount + Integer.parseInt(appUser.ObservationCount);
        } catch (Exception e) {

        }
        historyItemsCount.setText(String.valueOf(historyCount));

        // A missing or non-numeric NotificationsCount leaves the badge at 0.
        try {
            notIntCount = Integer.parseInt(appUser.NotificationsCount);
        } catch (Exception e) {

        }
        notificationsCount.setText(String.valueOf(notIntCount));
        // Because it is called from here, the power check runs on every offline resume and after
        // every successful online profile refresh.
        checkPowerSettings();
    }

    /**
     * Posts a help request with the id and token from mAppUser. Only success gives feedback, a
     * toast with R.string.helpRequested; the error callbacks do nothing. The row that calls this
     * is hidden for citizens in initViews.
     */
    private void requestHelp() {
        VolleyRequestSender volleyRequestSender = new VolleyRequestSender(new ContextUtility(getApplicationContext()), false, "saveToken", Constants.DEFAULT_REQUEST_TIMEOUT);
        JSONObject postData = new JSONObject();
        try {
            postData.put("userID", mAppUser.UserID);
            postData.put("token", mAppUser.UserToken);
            // The type code is "2" for FixedObserver and "3" for any other user type.
            if (mAppUser.Type == UserType.FixedObserver) {
                postData.put("type", "2");
            } else {
                postData.put("type", "3");
            }
            Log.e("LADE", "Save Device token params" + postData.names());
        } catch (Exception e) {

        }
        StandardVolleyRequest<JSONObject, Void> standardVolleyRequest = new RawJSONRequest(Request.Method.POST, Constants.HELP_API, null, postData,
                new StandardVolleyRequest.StandardVolleyRequestInterface<JSONObject, Void>() {
                    @Override
                    public void onAlwaysCallback() {

                    }

                    @Override
                    public Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> preProcessResponse(Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> pResponse) {
                        final StandardAPIResponse standardAPIResponse = StandardAPIResponse.parseStandardAPIResponse(pResponse.result.getIn());
                        if (standardAPIResponse != null) {
                            pResponse.result.setStatusCode(standardAPIResponse.getStatusCode());
                        } else {
                            pResponse.result.setStatusMessage(GlobalDataSingleton.instance.applicationContext.getString(R.string.unexpectedError));
                            pResponse.result.setStatusCode(StandardVolleyRequest.StandardErrorStatus.STATUS_NON_STANDARD_RESPONSE_ERROR.getErrorCode());
                        }
                        return pResponse;
                    }

                    @Override
                    public void onSuccessResponse(StandardVolleyRequest.ResponseContainer<JSONObject, Void> pResponse) {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.helpRequested), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onErrorResponse(StandardVolleyRequest.ResponseContainer<JSONObject, Void> pResponse) {

                    }

                    @Override
                    public void onVolleyError(StandardVolleyRequest.ResponseContainer<JSONObject, Void> pResponse) {

                    }

                }
        );
        volleyRequestSender.sendRequest(standardVolleyRequest);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void checkPowerSettings() {
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (pm.isPowerSaveMode()) {
                    new AlertDialog.Builder(MainMenu.this)
                            .setMessage(getResources().getString(R.string.powerSaveMode))
                            .setPositiveButton(getResources().getString(R.string.closeApp), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        System.exit(0);
                                    } catch (Exception e) {

                                    }
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
