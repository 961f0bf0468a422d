/*
 * Registration screen with the interface forced to Arabic. onCreate binds the fields, applies
 * fonts and builds hints that mix two fonts. Tapping sign-up runs validateRequiredViews, which
 * checks email and password fields in order and stops at the first problem. Only when all checks
 * pass does signUp build a JSON body (name split into first and last, phone, email, trimmed
 * password) and post it to the sign-up API. Success stores the parsed user in GlobalDataSingleton
 * and opens MainMenu as a fresh task; an error response shows the server's message, and every
 * response path dismisses the progress dialog.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.models.AppUser;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.global.ContextUtility;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.global.RequestParser;
import com.elnotec.lade.net.RawJSONRequest;
import com.elnotec.lade.net.StandardAPIResponse;
import com.elnotec.lade.net.StandardVolleyRequest;
import com.elnotec.lade.net.VolleyRequestSender;
import com.elnotec.lade.utils.MyCustomSpanFont;
import com.elnotec.lade.utils.Utils;

import java.util.Locale;

import org.json.JSONObject;

public class Signup extends AppCompatActivity implements View.OnClickListener {

    ImageView splashImageView,showPasswordImageView,showConfirmedPasswordImageView;
    EditText emailEditTextView,passwordEditTextView,confirmPasswordEditTextView,nameEditTextView,
            phoneNumberEditTextView;
    TextView haveAccountTextView,signUpTextView,countyCodeTextView;

    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // The singleton must exist before the response handlers call setAppUser or read
        // applicationContext.
        if (GlobalDataSingleton.instance == null) {
            GlobalDataSingleton.initialize(Signup.this);
        }
        // initialize xml resources
        splashImageView= findViewById(R.id.splashImageView);

        // Gives initial focus to the image rather than to the first input field.
        splashImageView.requestFocus();

        haveAccountTextView = findViewById(R.id.haveAccountTextView);
        haveAccountTextView.setOnClickListener(this);

        signUpTextView=findViewById(R.id.signUpTextView);
        signUpTextView.setOnClickListener(this);

        nameEditTextView =findViewById(R.id.nameEditTextView);
        emailEditTextView=findViewById(R.id.emailEditTextView);

        countyCodeTextView=findViewById(R.id.countyCodeTextView);
        phoneNumberEditTextView=findViewById(R.id.phoneNumberEditTextView);

        passwordEditTextView=findViewById(R.id.passwordEditTextView);
        confirmPasswordEditTextView=findViewById(R.id.confirmPasswordEditTextView);

        showPasswordImageView=findViewById(R.id.showPasswordImageView);
        showPasswordImageView.setOnClickListener(this);

        showConfirmedPasswordImageView=findViewById(R.id.showConfirmedPasswordImageView);
        showConfirmedPasswordImageView.setOnClickListener(this);

        // loading Fonts
        loadFonts();

        // Characters 0 to 4 of the name hint use the bold font and 6 to the end the light one,
        // leaving character 5 unstyled; the string resource must be at least 6 characters long or
        // setSpan throws.
        SpannableString nameHint = new SpannableString(getResources().getString(R.string.nameHint));
        nameHint.setSpan(new MyCustomSpanFont("",Utils.getInstance().geSSBold(Signup.this)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameHint.setSpan(new MyCustomSpanFont("", Utils.getInstance().geSSLight(Signup.this)), 6, nameHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameEditTextView.setHint(nameHint);

        SpannableString phoneHint = new SpannableString(getResources().getString(R.string.phoneHint));
        // Same split for the phone hint: characters 0 to 12 bold, character 13 unstyled, 14 onward
        // light, so the resource needs at least 14 characters.
        phoneHint.setSpan(new MyCustomSpanFont("",Utils.getInstance().geSSBold(Signup.this)), 0, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneHint.setSpan(new MyCustomSpanFont("", Utils.getInstance().geSSLight(Signup.this)), 14, phoneHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneNumberEditTextView.setHint(phoneHint);
    }

    private void loadFonts(){
        haveAccountTextView.setTypeface(Utils.getInstance().geSSBold(Signup.this));
        signUpTextView.setTypeface(Utils.getInstance().geSSBold(Signup.this));
        signUpTextView.setTypeface(Utils.getInstance().geSSBold(Signup.this));
        emailEditTextView.setTypeface(Utils.getInstance().geSSBold(Signup.this));
        passwordEditTextView.setTypeface(Utils.getInstance().geSSBold(Signup.this));
        confirmPasswordEditTextView.setTypeface(Utils.getInstance().geSSBold(Signup.this));
        countyCodeTextView.setTypeface(Utils.getInstance().geSSLight(Signup.this));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Same forced-Arabic context setup as the pages screen: a new configuration context above
        // API 24, an in-place resource update otherwise.
        String language = "ar";
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = newBase.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                super.attachBaseContext(newBase.createConfigurationContext(config));
                return;
            } else
                super.attachBaseContext(newBase);
        } else {
            config.locale = locale;
            super.attachBaseContext(newBase);
        }
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.haveAccountTextView:
                // Login opens on top without finishing this screen, so Back returns here.
                Intent intent=new Intent(Signup.this,login.class);
                startActivity(intent);
                break;
            case R.id.signUpTextView:
                validateRequiredViews();
                break;

            case R.id.showPasswordImageView:
                // Compares by identity with the shared password transformation; any other method
                // counts as visible, so this tap masks the field again.
                if(passwordEditTextView.getTransformationMethod()== PasswordTransformationMethod.getInstance()) {
                    passwordEditTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPasswordImageView.setImageResource(R.drawable.password_shown);
                }
                else {
                    passwordEditTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPasswordImageView.setImageResource(R.drawable.passowrd_hidden);
                }
                break;

            case R.id.showConfirmedPasswordImageView:
                if(confirmPasswordEditTextView.getTransformationMethod()== PasswordTransformationMethod.getInstance()) {
                    confirmPasswordEditTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showConfirmedPasswordImageView.setImageResource(R.drawable.password_shown);
                }
                else {
                    confirmPasswordEditTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showConfirmedPasswordImageView.setImageResource(R.drawable.passowrd_hidden);
                }
                break;
        }
    }

    private void validateRequiredViews(){
        // Checks run in order and only the first failure is reported: email problems as an error
        // on the field, password problems as a toast. Name and phone are not validated.
        if (emailEditTextView.getText().toString()==null||emailEditTextView.getText().toString().equals("")) {
            emailEditTextView.setError(getResources().getString(R.string.fillEmptyFields));
        }else if (!Patterns.EMAIL_ADDRESS.matcher(emailEditTextView.getText().toString()).matches()) {
            emailEditTextView.setError(getResources().getString(R.string.invalidEmail));
        }else if (TextUtils.isEmpty(passwordEditTextView.getText().toString().trim())) {
            Toast.makeText(Signup.this, getResources().getString(R.string.fillEmptyFields), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(confirmPasswordEditTextView.getText().toString().trim())) {
            Toast.makeText(Signup.this, getResources().getString(R.string.fillEmptyFields), Toast.LENGTH_LONG).show();
        } else if (!passwordEditTextView.getText().toString().trim().equals(confirmPasswordEditTextView.getText().toString().trim())) {
            Toast.makeText(Signup.this, getResources().getString(R.string.invalidPassword), Toast.LENGTH_LONG).show();
        }else {
            signUp();
        }
    }

    private void signUp() {
        // pop up
        progressDialog = new ProgressDialog(Signup.this,R.style.MyDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();
        VolleyRequestSender volleyRequestSender = new VolleyRequestSender(new ContextUtility(Signup.this), false, "SignUp", Constants.DEFAULT_REQUEST_TIMEOUT);
        JSONObject jsonObject = new JSONObject();
        try {
            if(!TextUtils.isEmpty(nameEditTextView.getText().toString())) {
                // With a limit of 2, "Ali Hassan Omar" gives firstName "Ali" and lastName "Hassan
                // Omar". A single word sends lastName as one space, and a name made only of spaces
                // passes the isEmpty check but trims to "", so firstName is sent as "".
                final String[] name = nameEditTextView.getText().toString().trim().split(" ", 2); // two is the max amount of items in the string array
                jsonObject.put("firstName", name[0]);
                if (name.length > 1)
                    jsonObject.put("lastName", name[1]);
                else
                    jsonObject.put("lastName", " ");
            }else{
                // An empty name still sends both keys, each holding a single space.
                jsonObject.put("firstName", " ");
                jsonObject.put("lastName"," " );
            }
        } catch (Exception e) {
        }
        try {
            // The phone is sent exactly as typed; the country code view is only styled, never
            // read.
            jsonObject.put("phone", phoneNumberEditTextView.getText().toString());
        } catch (Exception e) {
        }
        try {
            jsonObject.put("email", emailEditTextView.getText().toString());
        } catch (Exception e) {
        }
        try {
            jsonObject.put("password", passwordEditTextView.getText().toString().trim());
        } catch (Exception e) {
        }
        // only the parameter names are logged, never their values
        Log.e("PARAMS","Sign up params: "+jsonObject.names());
        RawJSONRequest request = new RawJSONRequest(Request.Method.POST, Constants.SIGN_UP_API, null, jsonObject, new StandardVolleyRequest.StandardVolleyRequestInterface<JSONObject, Void>() {
            @Override
            public Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> preProcessResponse(Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> response) {
                // Same handling as the pages screen: copy the standard status code, or mark the
                // response as non-standard with a generic message.
                StandardAPIResponse parsedResult = StandardAPIResponse.parseStandardAPIResponse(response.result.getIn());
                if (parsedResult != null) {
                    response.result.setStatusCode(parsedResult.getStatusCode());
                } else {
                    response.result.setStatusMessage(GlobalDataSingleton.instance.applicationContext.getString(R.string.unexpectedError));
                    response.result.setStatusCode(StandardVolleyRequest.StandardErrorStatus.STATUS_NON_STANDARD_RESPONSE_ERROR.getErrorCode());
                }
                return response;
            }

            @Override
            public void onSuccessResponse(StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                try {
                    // Dismissed before parsing, so a failed parse leaves the form usable.
                    progressDialog.dismiss();
                    AppUser appUser = RequestParser.parseSigUpRequest(Signup.this,response.getIn().getJSONObject("data"));
                    // If parsing yields no user, or throws, the user stays on this screen.
                    if (appUser != null) {
                        // go to main menu
                        GlobalDataSingleton.instance.setAppUser(appUser);
                        // open main
                        final Intent intent = new Intent(Signup.this, MainMenu.class);
                        // NEW_TASK with CLEAR_TASK removes this and any earlier screens, so Back
                        // from MainMenu doesn't return to sign-up.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception jse) {
                }
            }

            @Override
            public void onErrorResponse(StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                progressDialog.dismiss();
                try {
                    // getString throws when the body has no "message"; the catch only prints the
                    // trace and no alert appears.
                    String message = response.getIn().getString("message");
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Signup.this)
                            .setMessage(message)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(final StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                // A network failure only closes the spinner; no message is shown.
                progressDialog.dismiss();
            }

            @Override
            public void onAlwaysCallback() {
            }
        });
        // Returns immediately; the callbacks above run once the response or failure arrives.
        volleyRequestSender.sendRequest(request);
    }
}
