/*
 * Shows one of three text pages (about us, terms and conditions or privacy policy) in a WebView,
 * with the interface forced to Arabic. onCreate binds the views and sets the title from the page
 * type held in GlobalDataSingleton. It then configures the WebView and calls getPages, which posts
 * the user id, token and user type to the pages API. On success the returned list fills mDataSet,
 * and loadData renders the entry whose type matches the singleton's page type through
 * getStyledFont. The progress dialog opened in getPages is dismissed by loadData, by a parse
 * failure or by either error callback, while the thin progress bar follows the WebView's own
 * loading.
 */
package com.elnotec.lade.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.enums.PagesType;
import com.elnotec.lade.data.utils.data.enums.UserType;
import com.elnotec.lade.data.utils.data.models.PagesModel;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.global.ContextUtility;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.global.RequestParser;
import com.elnotec.lade.net.RawJSONRequest;
import com.elnotec.lade.net.StandardAPIResponse;
import com.elnotec.lade.net.StandardVolleyRequest;
import com.elnotec.lade.net.VolleyRequestSender;
import com.elnotec.lade.utils.MyWebChromeClient;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class Pages extends AppCompatActivity implements MyWebChromeClient.ProgressListener, View.OnClickListener {
    WebView mWebView;
    ProgressBar mProgressBar;
    ImageView closePage;
    RelativeLayout close;
    TextView pageTitleTextView;
    String URL = "";
    ProgressDialog progressDialog;
    /**
     * Replaced as a whole on a successful response; until then it is empty, and loadData on an
     * empty list renders nothing.
     */
    ArrayList<PagesModel> mDataSet = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages);
        // The singleton can be null when the process starts straight into this screen; it must
        // exist before setPageTitle and getPages read it.
        if (GlobalDataSingleton.instance == null) {
            GlobalDataSingleton.initialize(Pages.this);
        }
        pageTitleTextView=(TextView) findViewById(R.id.pageTitleTextView);
        closePage=(ImageView) findViewById(R.id.closePage);
        closePage.setOnClickListener(this);
        close=(RelativeLayout) findViewById(R.id.close);
        close.setOnClickListener(this);
        // Has to run after pageTitleTextView is bound and the singleton initialized, since it
        // reads both.
        setPageTitle();
        mProgressBar = findViewById(R.id.progressBar);
        mWebView = findViewById(R.id.mWebView);
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // This activity is the ProgressListener, so the client's progress reports arrive in
        // onUpdateProgress.
        final MyWebChromeClient myWebChromeClient = new MyWebChromeClient(this);
        mWebView.setWebChromeClient(myWebChromeClient);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every followed link opens inside the same WebView; returning true tells the
                // WebView the load was already handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        // getPages only starts an asynchronous request, so this catch sees failures while building
        // or sending it, not server errors, which come through the callbacks; in that case a fixed
        // placeholder page is shown instead.
        try {
            getPages();
        } catch (Exception e) {
            Log.e("WebPages", "Error at...", e);
            // set default page
            String webPage = "https://image.freepik.com/free-vector/geometric-background-with-text-of-coming-soon_1017-5069.jpg";
            mWebView.loadUrl(webPage);
        }
    }

    @Override
    public void onUpdateProgress(int progressValue) {
        mProgressBar.setProgress(progressValue);
        // The bar is hidden once loading reaches 100; onPageFinished hides it as well.
        if (progressValue == 100) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void setPageTitle(){
        // Any page type other than About or Terms falls through to the privacy policy title.
        if(GlobalDataSingleton.instance.getPagesType()== PagesType.About){
            pageTitleTextView.setText(getResources().getString(R.string.aboutUs));
        }else if(GlobalDataSingleton.instance.getPagesType()== PagesType.Terms){
            pageTitleTextView.setText(getResources().getString(R.string.termsAndConditions));
        }else{
            pageTitleTextView.setText(getResources().getString(R.string.privacyPolicy));
        }
        pageTitleTextView.setTypeface(Utils.getInstance().geSSBold(Pages.this));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language is fixed to Arabic whatever the device setting.
        String language = "ar";
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = newBase.getResources().getConfiguration();
        // On API 24 setLocale is used but the original context is attached and resources are
        // updated in place at the end; above 24 a new configuration context is attached and the
        // method returns before that update; below 24 the locale field is set directly.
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
        // The close icon and its surrounding layout both just close this screen.
        switch (view.getId()) {
            case R.id.closePage:
                finish();
                break;
            case R.id.close:
                finish();
                break;
        }
    }

    private void getPages() {
        // Not cancelable, so the user can't dismiss the spinner until one of the response paths
        // does.
        progressDialog = new ProgressDialog(Pages.this, R.style.MyDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();
        VolleyRequestSender volleyRequestSender = new VolleyRequestSender(new ContextUtility(Pages.this), false, "LogIn", Constants.DEFAULT_REQUEST_TIMEOUT);
        JSONObject jsonObject = new JSONObject();
        try {
            // Missing preferences yield empty strings, which are still sent as userID and token.
            jsonObject.put("userID", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userID", ""));
            jsonObject.put("token", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userToken", ""));
            // A Citizen user is sent as type "1"; every other user type as "2".
            if (GlobalDataSingleton.instance.getUserType() == UserType.Citizen)
                jsonObject.put("type", "1");
            else
                jsonObject.put("type", "2");
        } catch (Exception e) {
        }

        RawJSONRequest request = new RawJSONRequest(Request.Method.POST, Constants.GET_PAGES_API, null, jsonObject, new StandardVolleyRequest.StandardVolleyRequestInterface<JSONObject, Void>() {
            @Override
            public Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> preProcessResponse(Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> response) {
                // Copies the server's status code into the result so it can be routed to success
                // or error; a body that isn't in the standard shape gets a generic message and the
                // non-standard-response error code.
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
                    // A missing "data" array throws, which is caught below; the dialog closes and
                    // the WebView stays blank.
                    mDataSet =  RequestParser.parseGetPagesRequest(response.getIn().getJSONArray("data"));
                    loadData();
                } catch (Exception jse) {
                    Log.e("AppTag", "Parsing error at...", jse);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onErrorResponse(StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                // The dialog is dismissed before any alert is shown. A body with no "message" shows
                // the status message set in preProcessResponse.
                progressDialog.dismiss();
                try {
                    String message = response.getIn().optString("message", response.getStatusMessage());
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Pages.this)
                            .setMessage(message)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // optString gives an empty string when statusCode is absent,
                                    // so only an explicit "700" logs the user out when OK is
                                    // pressed.
                                    if ("700".equals(response.getIn().optString("statusCode"))) Utils.doLogOut(Pages.this);
                                }
                            });
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(final StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                // Network-level failure: the alert shows the status message held in the container.
                progressDialog.dismiss();
                try {
                    String message = response.getStatusMessage();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Pages.this)
                            .setMessage(message)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        JSONObject jsonObject = response.getIn();
                                        // status code 700 means the session is no longer valid
                                        if (jsonObject.getString("statusCode").equals("700")) {
                                            Utils.getInstance();
                                            Utils.doLogOut(Pages.this);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            });
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAlwaysCallback() {
            }
        });
        volleyRequestSender.sendRequest(request);
    }

    private void loadData(){
        PagesType type= GlobalDataSingleton.instance.getPagesType();
        for(int i=0;i<mDataSet.size();i++){
            // The first entry whose type matches wins and the loop stops; if none matches, nothing
            // is loaded but the dialog is still dismissed.
            if(mDataSet.get(i).Type==type) {
                // The asset base URL lets the font URL and any relative references resolve from
                // the app's assets, with about:blank as the history URL.
                mWebView.loadDataWithBaseURL("file:///android_asset/", getStyledFont(mDataSet.get(i).Content), "text/html; charset=UTF-8", null, "about:blank");
                break;
            }
        }
        // Reached only from onSuccessResponse, so the dialog created in getPages already exists
        // here.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Prepends a style block that loads an asset font and justifies the body text, then adds body
     * tags only when they are absent, checked case-insensitively. For example "<p>Hi</p>" becomes
     * the style block followed by "<body><p>Hi</p></body>". The opening check matches only the
     * literal "<body>", so a tag with attributes counts as absent and a plain one is still added;
     * null input throws.
     */
    public static String getStyledFont(String data) {
        String classicStyle = "<style type=\"text/css\">@font-face {font-family: CustomFont;src: url(\"file:///android_asset/fonts/ge_ss_two_medium.otf\")}body {font-family: CustomFont;font-size: medium;text-align: justify;}</style>";
        boolean isOpenBodyTagEmpty = !data.toLowerCase().contains("<body>");
        boolean isCloseBodyTagEmpty = !data.toLowerCase().contains("</body");

        StringBuilder trustedHtmlBuilder = new StringBuilder()
                .append(classicStyle)
                .append(isOpenBodyTagEmpty ? "<body>" : "")
                .append(data)
                .append(isCloseBodyTagEmpty ? "</body>" : "");
        return trustedHtmlBuilder.toString();
    }
}
