/*
 * Lists the guides for the signed-in user's role and opens the one tapped. onCreate binds the
 * views, sets the title from the user type and calls getGuide, which shows a blocking spinner and
 * posts the stored user id, token and role type to the API. On success the "data" array is parsed
 * into mDataSet and handed to a GuideAdapter in loadData. A tap stores the item's type in
 * GlobalDataSingleton, then opens PDFs in an external viewer and other types in GuideItemDetails.
 * When storage permission is granted, onRequestPermissionsResult downloads the guide at index pos
 * in a background task.
 */
package com.elnotec.lade.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.enums.GuideType;
import com.elnotec.lade.data.utils.data.enums.UserType;
import com.elnotec.lade.data.utils.data.models.GuideModels;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.global.ContextUtility;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.global.RequestParser;
import com.elnotec.lade.net.RawJSONRequest;
import com.elnotec.lade.net.StandardAPIResponse;
import com.elnotec.lade.net.StandardVolleyRequest;
import com.elnotec.lade.net.VolleyRequestSender;
import com.elnotec.lade.ui.adapters.GuideAdapter;
import com.elnotec.lade.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Guides extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout close;


    RecyclerView guideRecyclerView;
    GuideAdapter guideAdapter;

    /**
     * Stays null until the success callback fills it; item clicks and the download both index into
     * it by adapter position.
     */
    ArrayList<GuideModels> mDataSet;
    TextView pageTitleTextView;
    ImageView closePage;

    /**
     * Shown in getGuide and dismissed by the success, error and Volley-error callbacks.
     */
    ProgressDialog progressDialog;

    /**
     * The list position whose GuideLink onRequestPermissionsResult downloads.
     */
    int pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guides);

        // The singleton is initialized here when it is null, because the title choice and request
        // body read the user type from it.
        if (GlobalDataSingleton.instance == null) {
            GlobalDataSingleton.initialize(this);
        }


        guideRecyclerView = (RecyclerView) findViewById(R.id.guideRecyclerView);
        pageTitleTextView = (TextView) findViewById(R.id.pageTitleTextView);

        closePage = (ImageView) findViewById(R.id.closePage);
        closePage.setOnClickListener(this);

        close = (RelativeLayout) findViewById(R.id.close);
        close.setOnClickListener(this);

        pageTitleTextView.setTypeface(Utils.getInstance().geSSBold(this));


        // Citizens get the citizen guide title; every other type gets the observer title.
        if (GlobalDataSingleton.instance.getAppUser().Type == UserType.Citizen) {
            pageTitleTextView.setText(getResources().getString(R.string.citizenGuide));
        } else {
            pageTitleTextView.setText(getResources().getString(R.string.observerGuide));
        }

        getGuide();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Same locale override as the detail screen: Arabic becomes the default, and API 26 and up
        // swap in a configured context instead of updating resources after attach.
        Locale locale = new Locale("ar");
        Locale.setDefault(locale);
        Configuration configuration = newBase.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                super.attachBaseContext(newBase.createConfigurationContext(configuration));
                return;
            }
        } else {
            configuration.locale = locale;
        }

        super.attachBaseContext(newBase);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private void getGuide() {

        progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
        // Not cancelable, so the screen stays blocked until a callback dismisses the dialog.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();

        VolleyRequestSender volleyRequestSender = new VolleyRequestSender(new ContextUtility(this), false, "LogIn", Constants.DEFAULT_REQUEST_TIMEOUT);


        // userID and token come from the "LADE" preferences and default to empty strings when
        // absent; type is "1" for citizens and "2" otherwise. A failed put is swallowed, so the
        // body can go out partly filled.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("userID", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userID", ""));
            jsonBody.put("token", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userToken", ""));
            if (GlobalDataSingleton.instance.getUserType() == UserType.Citizen) {
                jsonBody.put("type", "1");
            } else {
                jsonBody.put("type", "2");
            }
        } catch (Exception e) {
        }

        // Logs the user id and type but not the token.
        Log.e("PARAMS", "Get News Params: userID=" + jsonBody.optString("userID") + ", type=" + jsonBody.optString("type"));

        // POSTs the JSON body to GET_NEWS_API and handles the reply through the callbacks below.
        RawJSONRequest request = new RawJSONRequest(Request.Method.POST, Constants.GET_NEWS_API, null, jsonBody, new StandardVolleyRequest.StandardVolleyRequestInterface<JSONObject, Void>() {

            @Override
            public Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> preProcessResponse(Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> response) {
                // Runs on every response: a parsed standard envelope supplies the status code, and
                // anything else is marked as a non-standard error with the generic unexpectedError
                // message.
                StandardAPIResponse standardAPIResponse = StandardAPIResponse.parseStandardAPIResponse(response.result.getIn());
                if (standardAPIResponse != null) {
                    // Standard API response
                    response.result.setStatusCode(standardAPIResponse.getStatusCode());
                } else {
                    // Non-standard response
                    response.result.setStatusMessage(GlobalDataSingleton.instance.applicationContext.getString(R.string.unexpectedError));
                    response.result.setStatusCode(StandardVolleyRequest.StandardErrorStatus.STATUS_NON_STANDARD_RESPONSE_ERROR.getErrorCode());
                }
                return response;
            }

            @Override
            public void onSuccessResponse(StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                try {

                    // The spinner is dismissed before parsing, so a parse failure still clears it;
                    // the exception is only logged and the list stays empty.
                    progressDialog.dismiss();

                    JSONArray data = response.getIn().getJSONArray("data");
                    // RequestParser turns the "data" array into the GuideModels list that loadData
                    // binds.
                    mDataSet = RequestParser.parseNewsRequest(Guides.this, data);
                    loadData();

                } catch (Exception e) {
                    Log.e("LADE", "Error at...", e);
                }

            }

            @Override
            public void onErrorResponse(final StandardVolleyRequest.ResponseContainer<JSONObject, Void> error) {
                try {

                    progressDialog.dismiss();

                    // The server's "message" (else the status message set in preProcessResponse) is
                    // shown to the user. Status "700", compared as text, logs the user out once OK is
                    // pressed.
                    String messages = error.getIn().optString("message", error.getStatusMessage());
                    new AlertDialog.Builder(Guides.this).setMessage(messages)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Android's JSONObject.getString coerces a numeric code to
                                        // text, so a number 700 matches too; a missing statusCode
                                        // throws, the exception is swallowed, and the user stays
                                        // signed in.
                                        if (error.getIn().getString("statusCode").equals("700")) {
                                            Utils.getInstance().doLogOut(Guides.this);
                                        }
                                    } catch (Exception e) {}

                                }
                            })
                            .show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(StandardVolleyRequest.ResponseContainer<JSONObject, Void> error) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {}
            }

            @Override
            public void onAlwaysCallback() {

            }
        });

        // Sends the request; the screen stays empty behind the spinner until a callback fires.
        volleyRequestSender.sendRequest(request);

    }

    private void loadData() {
        guideAdapter = new GuideAdapter(this, 1, new GuideAdapter.GuideAdapterInterface() {
            @Override
            public void OnItemClick(GuideType type, int pos) {
                // Stored before launching so GuideItemDetails can read the type in its onCreate.
                GlobalDataSingleton.instance.setGuideType(type);
                if (type == GuideType.PDF) {

                    // PDFs are handed to whichever app handles ACTION_VIEW for the link.
                    final Uri uri = Uri.parse(mDataSet.get(pos).GuideLink);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } else {
                    Intent guideIntent = new Intent(Guides.this, GuideItemDetails.class);
                    // The model travels as a Serializable extra under the key that
                    // GuideItemDetails.loadItem reads back.
                    guideIntent.putExtra("guideItem", mDataSet.get(pos));
                    startActivity(guideIntent);

                }
            }
        });

        guideRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        guideRecyclerView.setAdapter(guideAdapter);
        // The data is supplied after the adapter is attached.
        guideAdapter.setData(mDataSet);

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.closePage:
                finish();
                break;
            case R.id.close:
                finish();
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case Constants.STORAGE_PERMISSION:
                // The download starts only when the first result is a grant; a denial or an empty
                // result array does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getResources().getString(R.string.downloadingPDF), Toast.LENGTH_LONG).show();
                    new DownloadFileAsync().execute(mDataSet.get(pos).GuideLink);
                }
                break;
        }
    }

    /**
     * Downloads the URL in aurl[0] into a "LADE" folder on external storage; progress is only
     * logged.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;

            try {

                File folder = new File(Environment.getExternalStorageDirectory() + "/LADE");
                // mkdir returns false when the folder already exists, and the result is not
                // checked.
                folder.mkdir();


                URL url = new URL(aurl[0]);
                // This connection is opened only to read the content length; the bytes themselves
                // come through a separate url.openStream call.
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conexion.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                // Each download writes the same file name, so a newer download replaces an older
                // one.
                OutputStream output = new FileOutputStream(new File(folder, "123.pdf"));

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (lenghtOfFile > 0) {
                        // Percent done from bytes so far, for example 512 of 2048 gives 25; total
                        // is a long so total*100 cannot overflow int, and the step is skipped when
                        // the length is unknown (-1).
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
            }
            // Any exception abandons the download silently; the task returns null in every case.
            return null;

        }

        protected void onProgressUpdate(String... progress) {
            // Each percentage is written to the debug log under ANDRO_ASYNC.
            Log.d("ANDRO_ASYNC", progress[0]);
        }

        @Override
        protected void onPostExecute(String unused) {
        }

    }
}
