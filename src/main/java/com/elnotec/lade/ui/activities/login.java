/*
 * Signs a user in, or asks for a password reset, by posting the typed email as JSON through
 * VolleyRequestSender, plus the password for sign-in, and switches the UI to Arabic before any
 * view is built. Clicks on the login and forgot-password text views first go to a validator that
 * flags the first empty or badly formed field with setError, and only then build the request. Both
 * requests send a type of "1" for citizens and "2" for every other user type, read from
 * GlobalDataSingleton, which onCreate creates if it is missing. A successful sign-in stores the
 * parsed AppUser in the singleton and replaces the task with MainMenu; failures show the server's
 * message in a dialog.
 */
package com.elnotec.lade.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.enums.UserType;
import com.elnotec.lade.data.utils.data.models.AppUser;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.global.ContextUtility;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.global.RequestParser;
import com.elnotec.lade.net.RawJSONRequest;
import com.elnotec.lade.net.StandardAPIResponse;
import com.elnotec.lade.net.StandardVolleyRequest;
import com.elnotec.lade.net.VolleyRequestSender;
import com.elnotec.lade.utils.Utils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The activity is its own click listener, and onClick tells the two clickable views apart by id.
 */
public class login extends AppCompatActivity implements View.OnClickListener {
    TextView loginTextView;
    EditText emailEditTextView;
    EditText passwordEditTextView;

    TextView forgotPasswordTextView;
    /**
     * A new dialog is created by each logIn call and dismissed by the sign-in callbacks; it is
     * only assigned once a sign-in starts, and the password-reset flow never uses it.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // logIn and forgotPassword both read the user type from GlobalDataSingleton.instance, so
        // the singleton must exist before either can run; an existing instance is kept as it is.
        if (GlobalDataSingleton.instance == null) {
            GlobalDataSingleton.initialize(this);
        }
        loginTextView = findViewById(R.id.loginTextView);
        loginTextView.setOnClickListener(this);

        forgotPasswordTextView = findViewById(R.id.forgotPasswordTextView);
        forgotPasswordTextView.setOnClickListener(this);

        emailEditTextView = findViewById(R.id.emailEditTextView);
        passwordEditTextView = findViewById(R.id.passwordEditTextView);

       // Fonts are applied only after every findViewById above, because loadFonts dereferences all
       // four fields.
       loadFonts();
    }

    /**
     * Gives all four text views the same bold typeface from Utils.
     */
    private void loadFonts() {
        loginTextView.setTypeface(Utils.getInstance().geSSBold(this));
        forgotPasswordTextView.setTypeface(Utils.getInstance().geSSBold(this));
        emailEditTextView.setTypeface(Utils.getInstance().geSSBold(this));
        passwordEditTextView.setTypeface(Utils.getInstance().geSSBold(this));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Forces Arabic for this activity whatever the device language is, by rewriting the
        // configuration before the base context is attached.
        Locale newLocale = new Locale("ar");
        Locale.setDefault(newLocale);
        Configuration config = newBase.getResources().getConfiguration();
        // There are three paths. Above API 24 the locale goes into a new configuration context and
        // the method returns. On API 24 itself setLocale is used, but the base context is attached
        // unchanged and the resources are updated afterwards. Below API 24 the locale field is set
        // directly and the same update follows.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            config.setLocale(newLocale);
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N) {
                super.attachBaseContext(newBase.createConfigurationContext(config));
                return;
            }
        } else {
            config.locale = newLocale;
        }
        super.attachBaseContext(newBase);
        // Runs only on API 24 and below; it must follow super.attachBaseContext because
        // getResources needs an attached base context.
        this.getResources().updateConfiguration(config, this.getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View view) {
        // Only the two views registered in onCreate are handled; any other id falls through and
        // does nothing.
        switch (view.getId()) {
            case R.id.loginTextView:
                checkRequiredFields();
                break;
            case R.id.forgotPasswordTextView:
                sendResetEmail();
                break;
        }
    }

    private void checkRequiredFields() {
        if (TextUtils.isEmpty(emailEditTextView.getText().toString().trim())) {
            emailEditTextView.setError(getResources().getString(R.string.fillEmptyFields));
        } else if (TextUtils.isEmpty(passwordEditTextView.getText().toString().trim())) {
            passwordEditTextView.setError(getResources().getString(R.string.fillEmptyFields));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailEditTextView.getText().toString().trim()).matches()) {
            emailEditTextView.setError(getResources().getString(R.string.invalidEmail));
        } else {
            logIn();
        }
    }

    private void logIn() {
        // The user cannot cancel the dialog, so it stays up until the success, error or
        // network-error callback dismisses it.
        progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();

        VolleyRequestSender rs = new VolleyRequestSender(new ContextUtility(this), false, "LogIn", Constants.DEFAULT_REQUEST_TIMEOUT);

        JSONObject params = new JSONObject();
        // Both values are trimmed before sending, so leading and trailing spaces in the password
        // are dropped too. If a put throws, the exception is swallowed and the request goes out
        // with whatever keys were already added.
        try {
            params.put("email", emailEditTextView.getText().toString().trim());
            params.put("password", passwordEditTextView.getText().toString().trim());
            // Citizens send type "1"; every other UserType, null included, sends "2".
            if (GlobalDataSingleton.instance.getUserType() == UserType.Citizen) {
                params.put("type", "1");
            } else {
                params.put("type", "2");
            }
        } catch (Exception e) {
        }

        RawJSONRequest rq = new RawJSONRequest(Request.Method.POST, Constants.SIGN_IN_API, null, params, new StandardVolleyRequest.StandardVolleyRequestInterface<JSONObject, Void>() {
            @Override
            public Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> preProcessResponse(Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> response) {
                // Reduces the raw body to a status code on the response container. When the body
                // does not parse as a standard API response, a localized unexpected-error message
                // and the non-standard-response error code are stored instead.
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
                    // The dialog is dismissed before parsing, so the spinner goes away even if the
                    // data object is missing or parsing throws.
                    progressDialog.dismiss();
                    AppUser user = RequestParser.parseLogInRequest(login.this, response.getIn().getJSONObject("data"));

                    // A null user, or any exception while parsing, leaves the login screen open
                    // with no message.
                    if (user != null) {
                        GlobalDataSingleton.instance.setAppUser(user);
                        Intent intent = new Intent(login.this, MainMenu.class);
                        // NEW_TASK together with CLEAR_TASK removes this login screen and
                        // everything under it from the task, so Back from MainMenu does not return
                        // here; finish() closes this instance as well.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void onErrorResponse(StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                progressDialog.dismiss();
                try {
                    JSONObject responseJSON = response.getIn();
                    // getString throws when the body has no message field; the catch then only
                    // prints the stack trace, so no dialog appears.
                    String message = responseJSON.getString("message");
                    new android.support.v7.app.AlertDialog.Builder(login.this)
                            .setMessage(
                                    message
                            )
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }

                            })
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                // A network-level failure only removes the spinner; sign-in shows no message in
                // this case.
                progressDialog.dismiss();

            }

            @Override
            public void onAlwaysCallback() {

            }
        });

        rs.sendRequest(rq);
    }

    /**
     * Builds the same request as logIn but without the password and without a progress dialog, and
     * posts it to the forgot-password endpoint.
     */
    private void forgotPassword() {
        VolleyRequestSender rs = new VolleyRequestSender(new ContextUtility(this), false, "LogIn", Constants.DEFAULT_REQUEST_TIMEOUT);

        JSONObject params = new JSONObject();
        try {
            params.put("email", emailEditTextView.getText().toString().trim());
            if (GlobalDataSingleton.instance.getUserType() == UserType.Citizen) {
                params.put("type", "1");
            } else {
                params.put("type", "2");
            }
        } catch (Exception e) {
        }

        RawJSONRequest rq = new RawJSONRequest(Request.Method.POST, Constants.FORGOT_PASSWORD_API, null, params, new StandardVolleyRequest.StandardVolleyRequestInterface<JSONObject, Void>() {
            @Override
            public Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> preProcessResponse(Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> response) {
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
                    // On success a long toast is shown; nothing in the response body is read.
                    Toast.makeText(login.this, getResources().getString(R.string.resetPassword), Toast.LENGTH_LONG).show();
                } catch (Exception ex) {

                }
            }

            @Override
            public void onErrorResponse(StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                try {
                    JSONObject responseJSON = response.getIn();
                    String message = responseJSON.getString("message");
                    new android.support.v7.app.AlertDialog.Builder(login.this)
                            .setMessage(
                                    message
                            )
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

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
                    // Unlike sign-in, a network failure here shows the container's status message
                    // in a dialog.
                    String message = response.getStatusMessage();
                    new android.support.v7.app.AlertDialog.Builder(login.this)
                            .setMessage(
                                    message
                            )
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }

                            })
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAlwaysCallback() {

            }
        });

        rs.sendRequest(rq);
    }

    /**
     * Validates only the email, checking for empty before checking the format, and sends the reset
     * request only when both checks pass.
     */
    private void sendResetEmail() {
        if (TextUtils.isEmpty(emailEditTextView.getText().toString().trim())) {
            emailEditTextView.setError(getResources().getString(R.string.fillEmptyFields));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailEditTextView.getText().toString().trim()).matches()) {
            emailEditTextView.setError(getResources().getString(R.string.invalidEmail));
        } else {
            forgotPassword();
        }
    }
}
