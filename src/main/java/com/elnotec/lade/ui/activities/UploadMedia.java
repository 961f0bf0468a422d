/*
 * Shows the media items passed in the intent and, on one tap, sends them to Constants.UPLOAD_MEDIA
 * through the shared Volley queue. Each request carries the file bytes plus the user's ID, token
 * and type, the media type and the intent's "reportID". Each request is tagged with its file path,
 * so a row's cancel button can drop it. The response callbacks mark items on the shared list,
 * which the adapter also displays, and startedUpload keeps a second tap from queuing the batch
 * again.
 */
package com.elnotec.lade.ui.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.androidnetworking.AndroidNetworking;
import com.elnotec.lade.R;
import com.elnotec.lade.Volley.AppSingleton;
import com.elnotec.lade.Volley.VolleyMultipartRequest;
import com.elnotec.lade.data.utils.data.enums.UserType;
import com.elnotec.lade.data.utils.data.enums.ViolationMediaType;
import com.elnotec.lade.data.utils.data.models.AppUser;
import com.elnotec.lade.data.utils.data.models.ViolationMediaPointers;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.net.StandardVolleyRequest;
import com.elnotec.lade.ui.adapters.MediaUploadAdapter;
import com.elnotec.lade.utils.AppStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Uploads each item of the "mediaPointers" extra as its own multipart POST, all queued together.
 * The screen closes once every item has had a 200 response; a failed item is reported in a toast.
 */
public class UploadMedia extends AppCompatActivity implements View.OnClickListener {

    RecyclerView mediaRecyclerview;
    /**
     * Comes from the intent; the adapter, the cancel callback and every request callback all read
     * this same list.
     */
    ArrayList<ViolationMediaPointers> mDataSet;
    MediaUploadAdapter mediaUploadAdapter;
    TextView uploadMediaTextView;
    ImageView closePage;
    RelativeLayout close;

    //Async vars
    boolean startedUpload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_media);

        //Init global
        if (GlobalDataSingleton.instance == null)
            GlobalDataSingleton.initialize(this);
        //Init Networking
        AndroidNetworking.initialize(getApplicationContext());
        // Lifts this thread's StrictMode limits, so disk and network work on the main thread is
        // not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        //Detect UI elements
        mediaRecyclerview = (RecyclerView) findViewById(R.id.mediaRecyclerview);

        uploadMediaTextView = (TextView) findViewById(R.id.uploadMediaTextView);
        uploadMediaTextView.setOnClickListener(this);

        closePage = (ImageView) findViewById(R.id.closePage);
        closePage.setOnClickListener(this);

        close = (RelativeLayout) findViewById(R.id.close);
        close.setOnClickListener(this);

        //Construct UI adapters
        loadData();
    }

    private void loadData() {
        // The caller must put an ArrayList under "mediaPointers"; without it the list is null and
        // the size call below throws.
        mDataSet = (ArrayList<ViolationMediaPointers>) getIntent().getSerializableExtra("mediaPointers");
        mediaUploadAdapter = new MediaUploadAdapter(this, 1, new MediaUploadAdapter.mediaUploadInterface() {
            @Override
            public void onCancelClick(int selectedPosition) {
                // A position below zero means no row, so nothing is cancelled.
                if (selectedPosition > -1) {
                    // cancelAll matches the tag set on each request, which is the item's
                    // MediaPath; two items with the same path share a tag and are cancelled
                    // together.
                    AppSingleton.getInstance(UploadMedia.this).getRequestQueue().cancelAll(mDataSet.get(selectedPosition).MediaPath);
                }
            }
        });
        mediaRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mediaRecyclerview.setAdapter(mediaUploadAdapter);
        mediaUploadAdapter.setData(mDataSet);
        mediaRecyclerview.scrollToPosition(mDataSet.size() - 1);
        mediaRecyclerview.scrollToPosition(0);
    }

    //Force the Arabic locale
    @Override
    protected void attachBaseContext(Context newBase) {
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
            case R.id.uploadMediaTextView:
                // The single & evaluates both sides, so isOnline is called even after an upload
                // has started. startedUpload is never set back to false here, so the button starts
                // the uploads only once per opening of the screen, and offline taps do nothing.
                if (AppStatus.getInstance(getApplicationContext()).isOnline() & !startedUpload) {
                    startedUpload = true;
                    mediaUploadAdapter.initializeUpload();
                    // All requests are queued in one pass, one per item, with nothing waiting
                    // between them.
                    for (int index = 0; index < mDataSet.size(); index++) {
                        // Each request keeps its own item, so cancelling a row does not disturb
                        // the others.
                        constructRequest(index, mDataSet.get(index).MediaType);
                    }
                }
                break;
            case R.id.closePage:
                finish();
                break;
            case R.id.close:
                finish();
                break;
        }
    }

    //Request Logic
    private void constructRequest(final int position, final ViolationMediaType mediaType) {
        try {
            // The callbacks use this item, not its position: a row cancelled meanwhile shifts the
            // positions of the rows after it.
            final ViolationMediaPointers item = mDataSet.get(position);
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                    Constants.UPLOAD_MEDIA, new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    try {
                        // The body is decoded with the platform charset only for logging.
                        String resultResponse = new String(response.data);
                        Log.e("BallotWatch", "Submit Media Multipart response shape: " + resultResponse);
                        int statusCode = response.statusCode;
                        // Only exactly 200 counts: another code, such as 201, leaves the item
                        // pending and the screen open.
                        if (statusCode == 200) {
                            item.HasFinishedUpload = true;
                            item.ProgressValue = 100;
                            //Check if all have finished
                            Boolean hasFinished = true;
                            // Scans the whole list after each success; with three items of which
                            // two are done, the loop stops at the pending one and the screen
                            // stays.
                            for (int i = 0; i < mDataSet.size(); i++) {
                                if (!mDataSet.get(i).HasFinishedUpload) {
                                    hasFinished = false;
                                    break;
                                }
                            }
                            if (hasFinished) {
                                // The rows are refreshed once more just before the screen closes.
                                mediaUploadAdapter.notifyDataSetChanged();
                                finish();
                            }
                        }
                    } catch (Exception ignored) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The item stays pending; the user is told why
                    Toast.makeText(UploadMedia.this, StandardVolleyRequest.parseVolleyErrorStandard(error).getErrorText(), Toast.LENGTH_LONG).show();
                }
            }) {
                // Builds the single "media" part from item.MediaPath, so the position captured
                // earlier plays no part in which file is sent.
                @Override
                protected Map<String, DataPart> getByteData() throws AuthFailureError {
                    Map<String, DataPart> params = new HashMap<>();
                    String mediaPath = String.valueOf(item.MediaPath);
                    File file = new File(mediaPath);
                    Uri uriFromPath = Uri.fromFile(file);
                    // Any type other than Photo is sent as video/mp4.
                    final String fileContentType = mediaType == ViolationMediaType.Photo ? "image/jpeg" : "video/mp4";
                    try {
                        if (mediaType == ViolationMediaType.Photo) {
                            // Photos go through OfflineList.getFileDataFromDrawable with a file
                            // URI built from the path, while videos are read as raw bytes below.
                            params.put("media", new DataPart(mediaPath, OfflineList.getFileDataFromDrawable(UploadMedia.this, uriFromPath), fileContentType));
                        } else {
                            //BY BYTES --> Only if video
                            byte[] byteData = readBytesFromFile(item.MediaPath);
                            // readBytesFromFile returns null when reading fails or memory runs
                            // out; turning that into an IOException routes it to the catch below.
                            if (byteData == null) throw new IOException("Cannot read " + item.MediaPath);
                            params.put("media", new DataPart(item.MediaPath, byteData, fileContentType));
                        }
                    } catch (Exception e) {
                        Log.e("BallotWatch", "Error at...", e);
                        // Sent without its media, the item would count as uploaded: fail the request
                        throw new RuntimeException(e);
                    }
                    return params;
                }

                // All values are strings. Type maps Citizen to "1", FixedObserver to "2" and
                // anything else to "3", the same codes Splash reads back from preferences; media
                // type is "1" for photos and "2" otherwise.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // If no user is stored, reading its Type throws before any put, the catch
                    // swallows it, and the request goes out with an empty field map.
                    try {
                        //Get relevant personal data
                        AppUser appUser = GlobalDataSingleton.instance.getAppUser();
                        String typeAsInt = appUser.Type == UserType.Citizen ? "1" : (appUser.Type == UserType.FixedObserver ? "2" : "3");
                        String mediaTypeAsInt = mediaType == ViolationMediaType.Photo ? "1" : "2";
                        params.put("userID", appUser.UserID);
                        params.put("token", appUser.UserToken);
                        params.put("type", typeAsInt);
                        params.put("mediaType", mediaTypeAsInt);
                        // A missing "reportID" extra gives null, which the HashMap stores as the
                        // value.
                        params.put("reportID", getIntent().getStringExtra("reportID"));
                    } catch (Exception ignored) {

                    }
                    //Keep the token out of the log
                    Map<String, String> loggedParams = new HashMap<>(params);
                    loggedParams.remove("token");
                    Log.e("BallotWatch", String.valueOf(loggedParams));
                    return params;
                }
            };
            multipartRequest.setRetryPolicy(new RetryPolicy() {
                // The counter lives in this policy object, one per request, so each upload counts
                // its own retries.
                int retries = 0;

                @Override
                public int getCurrentTimeout() {
                    // Each attempt may take up to 90 seconds.
                    return 90000;
                }

                @Override
                public int getCurrentRetryCount() {
                    // The value is a fixed limit, not the number of retries used so far.
                    return 5;
                }

                // The first failure sees 0, moves retries to 1 and tries again. The sixth failure
                // sees 5 >= 5 and rethrows, so an item gets at most six attempts, up to nine
                // minutes in all at 90 seconds each.
                @Override
                public void retry(VolleyError error) throws VolleyError {
                    // Volley tries again while this returns; after the 5 retries the item fails.
                    if (retries++ >= getCurrentRetryCount()) throw error;
                }
            });
            multipartRequest.setShouldCache(false);
            // The tag ties this request to the cancel callback in loadData, which cancels by the
            // same path.
            multipartRequest.setTag(item.MediaPath);
            AppSingleton.getInstance(this).addToRequestQueue(multipartRequest);
        } catch (Exception ex) {
            // A failure while building or queueing is only logged, so that item is never sent and
            // stays pending.
            Log.e("BAT2", "Error at...", ex);
        }
    }


    /**
     * Sizes one array from the file length and fills it from the stream. An OutOfMemoryError or
     * an IOException returns null.
     */
    public byte[] readBytesFromFile(String filePath) {
        byte[] bytesArray = null;
        FileInputStream fileInputStream = null;
        try {
            // A missing file has length 0, so an empty array is made, and the FileInputStream
            // constructor then throws FileNotFoundException, an IOException, which gives null.
            File file = new File(filePath);
            Log.e("Reel", "Contacted file in bytes size is " + String.valueOf(file.length()));
            bytesArray = new byte[(int) file.length()];
            //read file into byte[]
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(bytesArray);
        } catch (IOException e) {
            e.printStackTrace();
            bytesArray = null;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        } finally {
            // Once opened, the stream is closed on every path; a failed close is only printed and
            // does not change the result.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytesArray;
    }
}
