/*
 * Shows the signed-in user's profile and lets them edit name and phone or change their password,
 * switching among three panels (read-only info, edit form and password form) whose current one is
 * tracked in profileState. onClick moves forward through the panels and onBackPressed steps back,
 * and both set visibility and state together. Saving and password changes send POST requests
 * through VolleyRequestSender with the user ID and token read from the "LADE" shared preferences.
 * A successful profile edit chains into getProfileInfo, which writes the returned fields back to
 * preferences and refills the views through loadInfo. The activity's locale is forced to Arabic
 * whatever the device language is.
 */
package com.elnotec.lade.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.enums.ProfileState;
import com.elnotec.lade.data.utils.data.enums.UserType;
import com.elnotec.lade.data.utils.data.models.AppUser;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.global.ContextUtility;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.net.RawJSONRequest;
import com.elnotec.lade.net.StandardAPIResponse;
import com.elnotec.lade.net.StandardVolleyRequest;
import com.elnotec.lade.net.VolleyRequestSender;
import com.elnotec.lade.utils.Utils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as its own click listener, so every clickable view is routed to onClick and told apart by
 * its view id.
 */
public class Profile extends AppCompatActivity implements View.OnClickListener{

    /**
     * The three panels; the click and back handlers switch visibility among them.
     */
    LinearLayout profileInfoLayout, editingProfileInfoLayout, changePasswordLayout;
    ImageView closePage;
    TextView saveChangesTextView, commitChangePasswordTextView;
    RelativeLayout close;
    /**
     * Starts as ViewingProfile, so the first back press finishes the activity unless a click has
     * moved the state on.
     */
    ProfileState profileState = ProfileState.ViewingProfile;
    TextView editInfoTextView, pageTitle, userNameTextView, userReportingDetailsTextView, fNamePrefix, fNameTextView;
    TextView lNamePrefix, lNameTextView, emailPrefix, emailTextView, phonePrefix, phoneNumberTextView, passwordPrefix;
    TextView editFNamePrefix, editLNamePrefix, editEmailPrefix, countryCodeTextView, changePasswordTextView;
    EditText fNameEditTextView, lNameEditTextView, emailEdiTextView, phoneNumberEditTextView;
    EditText oldPasswordEditText, newPasswordEditText;
    /**
     * Created fresh by editPassword and editProfile. getProfileInfo opens no dialog of its own,
     * yet its callbacks dismiss this field, so it relies on editProfile having set and shown it
     * first.
     */
    ProgressDialog progressDialog;
    /**
     * Set by loadInfo from the global singleton; a null value there triggers the re-login dialog
     * instead of filling the views.
     */
    AppUser mAppUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // The singleton must exist before initViews, because loadInfo at the end of initViews
        // reads the app user from GlobalDataSingleton.instance.
        if (GlobalDataSingleton.instance == null)
            GlobalDataSingleton.initialize(this);
        initViews();
    }

    /**
     * Binds every view, then styles them and fills them with the user's data. loadFonts and
     * loadInfo run last because both dereference the views found here.
     */
    private void initViews() {
        profileInfoLayout = (LinearLayout) findViewById(R.id.profileInfoLayout);
        editingProfileInfoLayout = (LinearLayout) findViewById(R.id.editingProfileInfoLayout);
        changePasswordLayout = (LinearLayout) findViewById(R.id.changePasswordLayout);
        saveChangesTextView = (TextView) findViewById(R.id.saveChangesTextView);
        editInfoTextView = (TextView) findViewById(R.id.editInfoTextView);
        closePage = (ImageView) findViewById(R.id.closePage);
        // Both the close icon and its surrounding layout finish the activity, so either can be
        // tapped.
        closePage.setOnClickListener(this);
        close = (RelativeLayout) findViewById(R.id.close);
        close.setOnClickListener(this);

        pageTitle = (TextView) findViewById(R.id.pageTitle);
        userNameTextView = (TextView) findViewById(R.id.userNameTextView);
        userReportingDetailsTextView = (TextView) findViewById(R.id.userReportingDetailsTextView);
        fNamePrefix = (TextView) findViewById(R.id.fNamePrefix);
        fNameTextView = (TextView) findViewById(R.id.fNameTextView);
        lNamePrefix = (TextView) findViewById(R.id.lNamePrefix);
        lNameTextView = (TextView) findViewById(R.id.lNameTextView);
        emailPrefix = (TextView) findViewById(R.id.emailPrefix);
        emailTextView = (TextView) findViewById(R.id.emailTextView);
        phonePrefix = (TextView) findViewById(R.id.phonePrefix);
        phoneNumberTextView = (TextView) findViewById(R.id.phoneNumberTextView);
        passwordPrefix = (TextView) findViewById(R.id.passwordPrefix);


        editFNamePrefix = (TextView) findViewById(R.id.editFNamePrefix);
        editLNamePrefix = (TextView) findViewById(R.id.editLNamePrefix);
        editEmailPrefix = (TextView) findViewById(R.id.editEmailPrefix);
        countryCodeTextView = (TextView) findViewById(R.id.countryCodeTextView);
        changePasswordTextView = (TextView) findViewById(R.id.changePasswordTextView);
        // The change-password link and its commit button get their listener here; the save and
        // edit buttons get theirs in loadFonts.
        changePasswordTextView.setOnClickListener(this);

        fNameEditTextView = (EditText) findViewById(R.id.fNameEditTextView);
        lNameEditTextView = (EditText) findViewById(R.id.lNameEditTextView);
        emailEdiTextView = (EditText) findViewById(R.id.emailEdiTextView);
        phoneNumberEditTextView = (EditText) findViewById(R.id.phoneNumberEditTextView);

        oldPasswordEditText = (EditText) findViewById(R.id.oldPasswordEditText);
        newPasswordEditText = (EditText) findViewById(R.id.newPasswordEditText);
        commitChangePasswordTextView = (TextView) findViewById(R.id.commitChangePasswordTextView);
        commitChangePasswordTextView.setOnClickListener(this);
        loadFonts();
        loadInfo();
    }

    /**
     * Applies the Bold, Medium or Light typeface from Utils to each view. It also registers the
     * click listeners for the save and edit buttons, so skipping this method would leave those two
     * buttons without a listener.
     */
    private void loadFonts() {
        saveChangesTextView.setTypeface(Utils.getInstance().geSSBold(this));
        saveChangesTextView.setOnClickListener(this);

        editInfoTextView.setTypeface(Utils.getInstance().geSSBold(this));
        editInfoTextView.setOnClickListener(this);

        pageTitle.setTypeface(Utils.getInstance().geSSBold(this));
        userNameTextView.setTypeface(Utils.getInstance().geSSBold(this));
        userReportingDetailsTextView.setTypeface(Utils.getInstance().geSSBold(this));
        fNamePrefix.setTypeface(Utils.getInstance().geSSLight(this));
        fNameTextView.setTypeface(Utils.getInstance().geSSMedium(this));
        lNamePrefix.setTypeface(Utils.getInstance().geSSLight(this));
        lNameTextView.setTypeface(Utils.getInstance().geSSMedium(this));
        emailPrefix.setTypeface(Utils.getInstance().geSSLight(this));
        emailTextView.setTypeface(Utils.getInstance().geSSMedium(this));
        phonePrefix.setTypeface(Utils.getInstance().geSSLight(this));
        phoneNumberTextView.setTypeface(Utils.getInstance().geSSLight(this));
        passwordPrefix.setTypeface(Utils.getInstance().geSSLight(this));

        editFNamePrefix.setTypeface(Utils.getInstance().geSSLight(this));
        editLNamePrefix.setTypeface(Utils.getInstance().geSSLight(this));
        editEmailPrefix.setTypeface(Utils.getInstance().geSSLight(this));
        countryCodeTextView.setTypeface(Utils.getInstance().geSSLight(this));
        changePasswordTextView.setTypeface(Utils.getInstance().geSSBold(this));

        fNameEditTextView.setTypeface(Utils.getInstance().geSSMedium(this));
        lNameEditTextView.setTypeface(Utils.getInstance().geSSMedium(this));
        emailEdiTextView.setTypeface(Utils.getInstance().geSSMedium(this));
        phoneNumberEditTextView.setTypeface(Utils.getInstance().geSSLight(this));
        oldPasswordEditText.setTypeface(Utils.getInstance().geSSLight(this));
        newPasswordEditText.setTypeface(Utils.getInstance().geSSLight(this));
        commitChangePasswordTextView.setTypeface(Utils.getInstance().geSSBold(this));
    }

    /**
     * Forces Arabic for both the default Locale and this activity's resources. Above API N a new
     * configuration context is created and attached, and the method returns early. On N itself,
     * and below N through the older locale field, the existing configuration object is changed,
     * attached, and then pushed into the activity's resources with updateConfiguration.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Locale newLocale = new Locale("ar");
        Locale.setDefault(newLocale);

        // This Configuration is the base context's own object, so the setLocale call or locale
        // assignment below changes it in place.
        Configuration config = newBase.getResources().getConfiguration();
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
            config.setLocale(newLocale);
            // Strictly greater than N: API 24 itself falls through to the updateConfiguration path
            // after the if-else, while 25 and above return here.
            if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N){
                newBase = newBase.createConfigurationContext(config);
                super.attachBaseContext(newBase);
                return;
            }
        } else {
            config.locale = newLocale;
        }
        // Must come before the getResources calls below, since the activity has no resources until
        // a base context is attached.
        super.attachBaseContext(newBase);

        /*Calling the getResources() will create the resource for the current context
          Passing it the new configuration with forced locale modification
         */
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    @Override
    public void onClick(View v) {
        // Each panel transition below sets layout visibility and profileState together so
        // onBackPressed can reverse it one step at a time.
        switch (v.getId()) {
            case R.id.editInfoTextView:
                profileInfoLayout.setVisibility(View.GONE);
                editingProfileInfoLayout.setVisibility(View.VISIBLE);
                editInfoTextView.setVisibility(View.GONE);
                saveChangesTextView.setVisibility(View.VISIBLE);
                profileState = ProfileState.EditingProfile;
                break;
            // The panel flips back to read-only before the request finishes. The read-only text
            // views keep their old values until getProfileInfo succeeds and calls loadInfo.
            case R.id.saveChangesTextView:
                saveChangesTextView.setVisibility(View.GONE);
                profileInfoLayout.setVisibility(View.VISIBLE);
                editingProfileInfoLayout.setVisibility(View.GONE);
                editInfoTextView.setVisibility(View.VISIBLE);
                profileState = ProfileState.ViewingProfile;
                // editProfile reads the edit fields, which stay populated even though their layout
                // is now hidden.
                editProfile();
                break;
            case R.id.close:
                finish();
                break;
            case R.id.closePage:
                finish();
                break;
            // Reached from the edit panel. Both header buttons are hidden, so the only submit
            // control is the password form's own button.
            case R.id.changePasswordTextView:
                editingProfileInfoLayout.setVisibility(View.GONE);
                changePasswordLayout.setVisibility(View.VISIBLE);
                saveChangesTextView.setVisibility(View.GONE);
                editInfoTextView.setVisibility(View.GONE);
                profileState = ProfileState.EditingPassword;
                break;
            // Both fields are trimmed and must be non-empty. For example, an old password of three
            // spaces shows the fill-fields toast and sends nothing. No length or equality check is
            // made here.
            case R.id.commitChangePasswordTextView:
                if (TextUtils.isEmpty(oldPasswordEditText.getText().toString().trim())) {
                    Toast.makeText(Profile.this, getResources().getString(R.string.fillEmptyFields), Toast.LENGTH_LONG).show();
                    break;
                }
                if (TextUtils.isEmpty(newPasswordEditText.getText().toString().trim())) {
                    Toast.makeText(Profile.this, getResources().getString(R.string.fillEmptyFields), Toast.LENGTH_LONG).show();
                    break;
                }
                editPassword();
                break;
            default:
                break;
        }
    }

    /**
     * Walks one panel back: from the password form to the edit form, from the edit form to the
     * read-only info, and only from the read-only info does it leave the activity.
     */
    @Override
    public void onBackPressed() {

        if (profileState == ProfileState.ViewingProfile) {
            super.onBackPressed();
        } else if (profileState == ProfileState.EditingProfile) {

            profileState = ProfileState.ViewingProfile;

            editingProfileInfoLayout.setVisibility(View.GONE);
            profileInfoLayout.setVisibility(View.VISIBLE);
            saveChangesTextView.setVisibility(View.GONE);
            editInfoTextView.setVisibility(View.VISIBLE);

            profileState = ProfileState.ViewingProfile;
        } else if (profileState == ProfileState.EditingPassword) {
            // Restores the edit panel exactly as the edit click left it, with the save button
            // visible again.
            editingProfileInfoLayout.setVisibility(View.VISIBLE);
            changePasswordLayout.setVisibility(View.GONE);
            saveChangesTextView.setVisibility(View.VISIBLE);
            editInfoTextView.setVisibility(View.GONE);
            profileInfoLayout.setVisibility(View.GONE);
            profileState = ProfileState.EditingProfile;
        }

    }

    /**
     * Shows a blocking spinner, then posts the user ID, token, trimmed old and new passwords and a
     * user-type code to the password endpoint. The error, network-error and success callbacks each
     * dismiss the spinner.
     */
    private void editPassword() {
        progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
        // Not cancelable, so the user cannot back out of the spinner; it goes away only when a
        // response callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        VolleyRequestSender sender
                = new VolleyRequestSender(
                new ContextUtility(Profile.this),
                false,
                "LogIn",
                Constants.DEFAULT_REQUEST_TIMEOUT);

        JSONObject parameters = new JSONObject();
        try {
            // Missing preference values fall back to an empty string, so the request still goes
            // out with an empty userID or token.
            parameters.put("userID", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userID", ""));
            parameters.put("token", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userToken", ""));
            parameters.put("oldPassword", oldPasswordEditText.getText().toString().trim());
            parameters.put("password", newPasswordEditText.getText().toString().trim());

            // Citizen maps to "1"; any other value returned by getUserType, null included, maps to
            // "2".
            if (GlobalDataSingleton.instance.getUserType() == UserType.Citizen)
                parameters.put("type", "1");
            else
                parameters.put("type", "2");

        } catch (Exception e) {

        }

        sender.sendRequest(new RawJSONRequest(Request.Method.POST,
                        Constants.UPDATED_PASSWORD_API,
                        null,
                        parameters,
                        new StandardVolleyRequest.StandardVolleyRequestInterface<JSONObject, Void>() {
                            // Copies the status code from the standard API envelope into the
                            // response container. When the body cannot be parsed as that envelope,
                            // the container instead gets the generic unexpected-error message and
                            // the non-standard-response error code.
                            @Override
                            public Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> preProcessResponse(Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> rawResponse) {
                                StandardAPIResponse response =
                                        StandardAPIResponse.parseStandardAPIResponse(rawResponse.result.getIn());
                                if (response != null) {
                                    rawResponse.result.setStatusCode(response.getStatusCode());
                                } else {
                                    rawResponse.result.setStatusMessage(GlobalDataSingleton.instance
                                            .applicationContext.getString(R.string.unexpectedError));
                                    rawResponse.result.setStatusCode(StandardVolleyRequest.StandardErrorStatus.STATUS_NON_STANDARD_RESPONSE_ERROR.getErrorCode());
                                }
                                return rawResponse;
                            }

                            @Override
                            public void onErrorResponse(final StandardVolleyRequest.ResponseContainer<JSONObject, Void> errorResponse) {
                                progressDialog.dismiss();
                                try {
                                    // getString throws if the body has no message. The catch below
                                    // then skips the alert entirely, so the user only sees the
                                    // spinner disappear.
                                    String message = errorResponse.getIn().getString("message");
                                    new AlertDialog.Builder(Profile.this)
                                            .setMessage(message)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // optString yields an empty string when statusCode
                                                    // is absent, so only an explicit "700" logs out, and
                                                    // only after the user taps OK.
                                                    if ("700".equals(errorResponse.getIn().optString("statusCode"))) Utils.getInstance().doLogOut(Profile.this);
                                                }
                                            }).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onVolleyError(final StandardVolleyRequest.ResponseContainer<JSONObject, Void> error) {
                                progressDialog.dismiss();
                                try {
                                    // Uses the container's status message, which may be the
                                    // unexpected-error text set in preProcessResponse.
                                    String message = error.getStatusMessage();
                                    new AlertDialog.Builder(Profile.this)
                                            .setMessage(message)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        // getString throws when the error body has no
                                                        // statusCode. The empty catch then just lets the
                                                        // dialog close without logging out.
                                                        if (error.getIn().getString("statusCode").equals("700")) {
                                                            Utils.getInstance().doLogOut(Profile.this);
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
                            public void onSuccessResponse(StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                                try {
                                    // Dismissed first, so a missing message below still clears the
                                    // spinner, although the panel switch after it is then skipped.
                                    progressDialog.dismiss();

                                    String message = response.getIn().getString("message");
                                    Toast.makeText(Profile.this, message, Toast.LENGTH_LONG).show();
                                    // Returns straight to the read-only panel rather than the edit
                                    // form the back button would show. The save button is already
                                    // hidden by the change-password click.
                                    changePasswordLayout.setVisibility(View.GONE);
                                    editingProfileInfoLayout.setVisibility(View.GONE);
                                    editInfoTextView.setVisibility(View.VISIBLE);
                                    profileInfoLayout.setVisibility(View.VISIBLE);
                                    profileState = ProfileState.ViewingProfile;

                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onAlwaysCallback() {

                            }
                        }
                )
        );
    }

    /**
     * Copies the global app user's first name, last name, email and phone into both the read-only
     * and the editable views, so the edit form always opens with the current values.
     */
    private void loadInfo() {
        mAppUser = GlobalDataSingleton.instance.getAppUser();

        // With no user loaded, nothing is filled in; the user is sent back to the splash screen
        // logged out.
        if (mAppUser == null) {
            new AlertDialog.Builder(Profile.this)
                    .setMessage(getResources().getString(R.string.emptyAppUser))
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            SharedPreferences.Editor editor = getSharedPreferences("LADE", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("loggedIN", false);
                            // commit writes synchronously, so the logged-out flag is stored before
                            // Splash starts.
                            editor.commit();

                            Intent startIntent = new Intent(Profile.this, Splash.class);
                            // NEW_TASK together with CLEAR_TASK drops this activity and the rest
                            // of the task, so back cannot return to a profile with no user.
                            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(startIntent);
                        }
                    }).show();
            // Returning here leaves every view with its layout defaults.
            return;
        }

        fNameTextView.setText(mAppUser.FirstName);
        fNameEditTextView.setText(mAppUser.FirstName);
        lNameTextView.setText(mAppUser.LastName);
        lNameEditTextView.setText(mAppUser.LastName);
        emailTextView.setText(mAppUser.Email);
        emailEdiTextView.setText(mAppUser.Email);
        phoneNumberTextView.setText(mAppUser.Phone);
        phoneNumberEditTextView.setText(mAppUser.Phone);
    }

    /**
     * Fetches the profile with the stored user ID and token. On success it stores the returned
     * fields in the "LADE" preferences and refreshes the views. It opens no spinner of its own.
     * Unlike the other two requests, its network-error dialog never logs the user out.
     */
    private void getProfileInfo() {
        VolleyRequestSender sender
                = new VolleyRequestSender(
                new ContextUtility(Profile.this),
                false,
                "LogIn",
                Constants.DEFAULT_REQUEST_TIMEOUT);

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("userID", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userID", ""));
            parameters.put("token", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userToken", ""));

            if (GlobalDataSingleton.instance.getUserType() == UserType.Citizen)
                parameters.put("type", "1");
            else
                parameters.put("type", "2");

        } catch (Exception e) {

        }

        sender.sendRequest(new RawJSONRequest(Request.Method.POST,
                        Constants.GET_PROFILE_INFO,
                        null,
                        parameters,
                        new StandardVolleyRequest.StandardVolleyRequestInterface<JSONObject, Void>() {
                            @Override
                            public Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> preProcessResponse(Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> rawResponse) {
                                StandardAPIResponse response =
                                        StandardAPIResponse.parseStandardAPIResponse(rawResponse.result.getIn());
                                if (response != null) {
                                    rawResponse.result.setStatusCode(response.getStatusCode());
                                } else {
                                    rawResponse.result.setStatusMessage(GlobalDataSingleton.instance
                                            .applicationContext.getString(R.string.unexpectedError));
                                    rawResponse.result.setStatusCode(StandardVolleyRequest.StandardErrorStatus.STATUS_NON_STANDARD_RESPONSE_ERROR.getErrorCode());
                                }
                                return rawResponse;
                            }

                            @Override
                            public void onErrorResponse(final StandardVolleyRequest.ResponseContainer<JSONObject, Void> errorResponse) {

                                try {
                                    // Dismissed inside the try, but before the message is read, so
                                    // a missing message still clears the spinner.
                                    progressDialog.dismiss();
                                    String message = errorResponse.getIn().getString("message");
                                    new AlertDialog.Builder(Profile.this)
                                            .setMessage(message)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        // getString throws when statusCode is absent, and
                                                        // the empty catch then closes the dialog without
                                                        // logging out; only an explicit "700" logs out.
                                                        if (errorResponse.getIn().getString("statusCode").equals("700")) {
                                                            Utils.getInstance().doLogOut(Profile.this);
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
                            public void onVolleyError(final StandardVolleyRequest.ResponseContainer<JSONObject, Void> error) {
                                try {
                                    progressDialog.dismiss();
                                    String message = error.getStatusMessage();
                                    new AlertDialog.Builder(Profile.this)
                                            .setMessage(message)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                // An empty listener: tapping OK only closes the
                                                // dialog.
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onSuccessResponse(StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                                try {
                                    // Dismissed before any parsing, so every parse failure below
                                    // still clears the spinner left by editProfile.
                                    progressDialog.dismiss();

                                    // The same AppUser object that loadInfo reads is updated and
                                    // put back. Of the returned fields, only the id is written to
                                    // the object itself; the rest go only to preferences.
                                    AppUser appUser = GlobalDataSingleton.instance.getAppUser();
                                    JSONObject data = response.getIn().getJSONObject("data");
                                    SharedPreferences.Editor editor = getSharedPreferences("LADE", Context.MODE_PRIVATE).edit();

                                    // Not guarded by its own try: if data has no id, or the global
                                    // user is null, the outer catch logs it and nothing is
                                    // committed or reloaded.
                                    appUser.UserID = data.getString("id");
                                    // Each remaining field has its own try, so a missing key skips
                                    // just that field. For example, a body without phone still
                                    // stores the names, email and token.
                                    try {
                                        editor.putString("userID", data.getString("id"));
                                    } catch (Exception e){}
                                    try {
                                        editor.putString("firstName", data.getString("firstName"));
                                    } catch (Exception e){}
                                    try {
                                        editor.putString("lastName", data.getString("lastName"));
                                    } catch (Exception e){}
                                    try {
                                        editor.putString("phone", data.getString("phone"));
                                    } catch (Exception e){}

                                    try {
                                        editor.putString("email", data.getString("email"));
                                    } catch (Exception e){}
                                    try {
                                        // The server's token replaces the stored userToken, which
                                        // is the value sent as token in the next request.
                                        editor.putString("userToken", data.getString("token"));
                                    } catch (Exception e){}
                                    try {
                                        editor.putString("violations", data.getString("violations"));
                                    } catch (Exception e){}
                                    try {
                                        editor.putString("observations", data.getString("observations"));
                                    } catch (Exception e){}
                                    try {
                                        editor.putString("notifications", data.getString("notifications"));
                                    } catch (Exception e){}
                                    try {
                                        editor.putString("locationID", data.getString("locationID"));
                                    } catch (Exception e){}
                                    try {
                                        editor.putString("type", data.getString("type"));
                                    } catch (Exception e){}
                                    // If station is missing, the catch skips both station keys. If
                                    // only its id is missing, the name is still stored; a missing
                                    // name is skipped silently.
                                    try {
                                        JSONObject stationObject = data.getJSONObject("station");
                                        try {
                                            editor.putString("stationID", stationObject.getString("id"));
                                        } catch (Exception e){}
                                        editor.putString("stationName", stationObject.getString("station"));
                                    } catch (Exception e){}
                                    try {
                                        JSONObject districtObject = data.getJSONObject("district");
                                        try {
                                            editor.putString("districtID", districtObject.getString("id"));
                                        } catch (Exception e){}
                                        editor.putString("districtName", districtObject.getString("district"));
                                    } catch (Exception e){}

                                    // Put back before commit and loadInfo, so loadInfo reads the
                                    // updated object.
                                    GlobalDataSingleton.instance.setAppUser(appUser);
                                    // commit stores the new preferences synchronously before
                                    // loadInfo refreshes the views.
                                    editor.commit();
                                    loadInfo();


                                } catch (Exception e) {
                                    Log.e("LADE", "Parsing error at...", e);
                                }
                            }

                            // Nothing extra runs here; spinner handling lives in the individual
                            // callbacks.
                            @Override
                            public void onAlwaysCallback() {
                            }
                        }
                )
        );
    }

    /**
     * Shows the blocking spinner and posts first name, last name and phone from the edit fields,
     * together with the stored credentials and user type. The error callbacks dismiss the spinner;
     * success leaves it up and chains into getProfileInfo.
     */
    private void editProfile() {
        progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        VolleyRequestSender sender
                = new VolleyRequestSender(
                new ContextUtility(Profile.this),
                false,
                "LogIn",
                Constants.DEFAULT_REQUEST_TIMEOUT);

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("userID", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userID", ""));
            parameters.put("token", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userToken", ""));

            if (GlobalDataSingleton.instance.getUserType() == UserType.Citizen)
                parameters.put("type", "1");
            else
                parameters.put("type", "2");


            // Trimmed values are sent as typed, even when empty; the email field is not part of
            // this request.
            parameters.put("firstName", fNameEditTextView.getText().toString().trim());
            parameters.put("lastName", lNameEditTextView.getText().toString().trim());
            parameters.put("phone", phoneNumberEditTextView.getText().toString().trim());
            // The country code is a fixed string and is not read from any view.
            parameters.put("countryCode", "+961");

        } catch (Exception e) {

        }

        // Uses the same preprocessing and error-dialog handling as the password request, including
        // logout on an explicit "700" status code.
        sender.sendRequest(new RawJSONRequest(Request.Method.POST,
                        Constants.EDIT_PROFILE_INFO,
                        null,
                        parameters,
                        new StandardVolleyRequest.StandardVolleyRequestInterface<JSONObject, Void>() {
                            @Override
                            public Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> preProcessResponse(Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> rawResponse) {
                                StandardAPIResponse response =
                                        StandardAPIResponse.parseStandardAPIResponse(rawResponse.result.getIn());
                                if (response != null) {
                                    rawResponse.result.setStatusCode(response.getStatusCode());
                                } else {
                                    rawResponse.result.setStatusMessage(GlobalDataSingleton.instance
                                            .applicationContext.getString(R.string.unexpectedError));
                                    rawResponse.result.setStatusCode(StandardVolleyRequest.StandardErrorStatus.STATUS_NON_STANDARD_RESPONSE_ERROR.getErrorCode());
                                }
                                return rawResponse;
                            }

                            @Override
                            public void onErrorResponse(final StandardVolleyRequest.ResponseContainer<JSONObject, Void> errorResponse) {
                                progressDialog.dismiss();
                                try {
                                    String message = errorResponse.getIn().getString("message");
                                    new AlertDialog.Builder(Profile.this)
                                            .setMessage(message)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // optString yields an empty string when statusCode
                                                    // is absent, so only an explicit "700" logs out,
                                                    // after the user taps OK.
                                                    if ("700".equals(errorResponse.getIn().optString("statusCode"))) Utils.getInstance().doLogOut(Profile.this);
                                                }
                                            }).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onVolleyError(final StandardVolleyRequest.ResponseContainer<JSONObject, Void> error) {
                                progressDialog.dismiss();
                                try {
                                    String message = error.getStatusMessage();
                                    new AlertDialog.Builder(Profile.this)
                                            .setMessage(message)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        if (error.getIn().getString("statusCode").equals("700")) {
                                                            Utils.getInstance().doLogOut(Profile.this);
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
                            public void onSuccessResponse(StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                                try {
                                    // the progress dialog stays up until the refreshed profile arrives
                                    getProfileInfo();

                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onAlwaysCallback() {

                            }
                        }
                )
        );
    }

}
