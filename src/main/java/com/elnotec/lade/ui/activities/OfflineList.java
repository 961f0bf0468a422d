/*
 * Shows the user's locally stored violation records and observation forms in a list and uploads
 * them all in one multipart request when the sync control is tapped. onCreate loads the user and
 * builds the section list in mDataSet; for citizens the records are grouped into one section per
 * district, and for other users one section holds everything. The upload builds JSON text fields
 * in getParams and file parts in getByteData from that same mDataSet, so both use matching section
 * and record indexes. canUpload and startedUploading block a second upload while one is running,
 * and a 200 reply deletes the synced rows.
 */
package com.elnotec.lade.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.elnotec.lade.R;
import com.elnotec.lade.Volley.AppSingleton;
import com.elnotec.lade.Volley.VolleyMultipartRequest;
import com.elnotec.lade.data.utils.data.db.DatabaseHelper;
import com.elnotec.lade.data.utils.data.enums.UserType;
import com.elnotec.lade.data.utils.data.models.AppUser;
import com.elnotec.lade.data.utils.data.models.OfflineForm;
import com.elnotec.lade.data.utils.data.models.OfflineFormOptions;
import com.elnotec.lade.data.utils.data.models.OfflineSection;
import com.elnotec.lade.data.utils.data.models.OfflineViolationRecord;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.ui.adapters.ObserverOfflineList;
import com.elnotec.lade.utils.AppStatus;
import com.elnotec.lade.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that lists stored offline data and sends it to the sync endpoint; it handles its own
 * close and sync clicks.
 */
public class OfflineList extends AppCompatActivity implements View.OnClickListener {

    ImageView closePage;
    RelativeLayout close;
    TextView pageTitle, syncData;
    RecyclerView offLineLists;
    ObserverOfflineList observerOfflineListAdapter;

    /**
     * Sections shown in the list and sent by the sync. A section's position here and a record's
     * position inside it make up the "v<section><record>" identifier, so the list must stay
     * unchanged between building the request and sending it.
     */
    ArrayList<OfflineSection> mDataSet = new ArrayList<>();
    /**
     * Only used by initCitizenData to group records by DistrictID; it is emptied again once the
     * sections are built.
     */
    HashMap<String, List<OfflineViolationRecord>> mMap;

    /**
     * Gate for the sync click. It is cleared when a request is queued and set again only by the
     * error listener.
     */
    Boolean canUpload = true;

    /**
     * Used only to show the "already uploading" toast on repeated taps.
     */
    Boolean startedUploading = false;

    AppUser mAppUser;
    DatabaseHelper db;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offline_list);

        // The user is read from the global singleton just below, so it must exist before any other
        // call here.
        if (GlobalDataSingleton.instance == null) GlobalDataSingleton.initialize(this);
        db = new DatabaseHelper(this);

        syncData = (TextView) findViewById(R.id.syncData);
        syncData.setOnClickListener(this);

        mMap = new HashMap<>();

        mAppUser = GlobalDataSingleton.instance.getAppUser();

        // With no stored user the screen cannot be built. The dialog clears the "loggedIN" flag in
        // the "LADE" preferences and restarts Splash in a fresh task. The early return leaves
        // every view except syncData unbound, so nothing below may run.
        if (mAppUser == null) {
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.emptyAppUser))
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            SharedPreferences sharedPref = (OfflineList.this).getSharedPreferences("LADE", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("loggedIN", false);
                            editor.commit();

                            Intent intent = new Intent(OfflineList.this, Splash.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        }
                    })
                    .show();
            return;
        }

        // pageTitle has to be bound before initData or initCitizenData, because both call
        // loadFonts, which styles it.
        pageTitle = (TextView) findViewById(R.id.pageTitle);

        closePage = (ImageView) findViewById(R.id.closePage);
        closePage.setOnClickListener(this);

        close = (RelativeLayout) findViewById(R.id.close);
        close.setOnClickListener(this);

        offLineLists = (RecyclerView) findViewById(R.id.offLineLists);

        // Citizens get one section per district with violations only. Every other user type gets a
        // single section that holds both violations and forms.
        if (mAppUser.Type == UserType.Citizen) initCitizenData();
        else initData();

    }


    /**
     * Builds the single section for non-citizen users. It is labelled with the user's district and
     * holds all stored violations and forms for that UserID.
     */
    private void initData() {
        loadFonts();

        ArrayList<OfflineViolationRecord> mViolationRecords = db.getStoredOfflineViolations(mAppUser.UserID);
        ArrayList<OfflineForm> mOfflineForms = db.getStoredForms(mAppUser.UserID);

        OfflineSection mOfflineSection = new OfflineSection();
        mOfflineSection.SectionDistrictName = mAppUser.DistrictName;
        mOfflineSection.OfflineViolations = new ArrayList<>();
        mOfflineSection.OfflineViolations = mViolationRecords;
        mOfflineSection.OfflineForms = new ArrayList<>();
        mOfflineSection.OfflineForms = mOfflineForms;

        mDataSet.add(mOfflineSection);

        observerOfflineListAdapter = new ObserverOfflineList(this, 1);

        offLineLists.setLayoutManager(new LinearLayoutManager(this));
        offLineLists.setAdapter(observerOfflineListAdapter);
        observerOfflineListAdapter.setData(mDataSet);


    }

    /**
     * Splits the citizen's stored violations into one section per DistrictID. Each section has an
     * empty form list, so citizens never send observations.
     */
    private void initCitizenData() {
        loadFonts();

        ArrayList<OfflineViolationRecord> mViolationRecords = db.getStoredOfflineViolations(mAppUser.UserID);

        // Group the stored violations by district
        for (int i = 0; i < mViolationRecords.size(); i++) {

            // An existing group list is changed in place, so putting it back into the map only
            // rewrites the same entry.
            ArrayList<OfflineViolationRecord> singleSection = (ArrayList<OfflineViolationRecord>) mMap.get(mViolationRecords.get(i).DistrictID);

            if (singleSection != null) {
                singleSection.add(mViolationRecords.get(i));
                mMap.put(mViolationRecords.get(i).DistrictID, singleSection);

            } else {

                ArrayList<OfflineViolationRecord> offViolationRecords = new ArrayList<>();
                offViolationRecords.add(mViolationRecords.get(i));
                mMap.put(mViolationRecords.get(i).DistrictID, offViolationRecords);

            }

        }


        // HashMap iteration decides the order of sections in the list, and with it the section
        // index used in the sync identifiers. That order does not follow the order the records
        // were loaded in.
        for (Iterator<Map.Entry<String, List<OfflineViolationRecord>>> it = mMap.entrySet().iterator(); it.hasNext();)

        {

            java.util.Map.Entry<String, List<OfflineViolationRecord>> entry = it.next();
            OfflineSection mSection = new OfflineSection();
            mSection.OfflineForms = new ArrayList<>();
            mSection.OfflineViolations = new ArrayList<>();
            mSection.OfflineViolations.addAll(entry.getValue());
            // Each grouped list was created with at least one record, so index 0 always exists.
            // The section name comes from that first record.
            mSection.SectionDistrictName = mSection.OfflineViolations.get(0).DistrictName;
            mDataSet.add(mSection);
            // Removing each entry while iterating leaves mMap empty after the sections are built.
            it.remove();
        }


        observerOfflineListAdapter = new ObserverOfflineList(this, 1);

        offLineLists.setLayoutManager(new LinearLayoutManager(this));
        offLineLists.setAdapter(observerOfflineListAdapter);
        observerOfflineListAdapter.setData(mDataSet);

    }


    /**
     * Forces Arabic as the locale before the activity's resources are created. Above API 24 the
     * base context is replaced with one made from the changed configuration. On API 24 exactly,
     * and below it, the original base is attached and its resources are then updated in place.
     */
    @Override
    protected void attachBaseContext(Context base) {
        Locale locale = new Locale("ar");
        Locale.setDefault(locale);

        Configuration configuration = base.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            // The check is strictly greater than N, so API 24 sets the locale but still falls
            // through to the updateConfiguration path below.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                super.attachBaseContext(base.createConfigurationContext(configuration));
                return;
            }
        } else {
            configuration.locale = locale;
        }

        super.attachBaseContext(base);

        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private void loadFonts() {
        pageTitle.setTypeface(Utils.getInstance().geSSBold(this));
    }


    /**
     * Both close controls finish the screen. The sync control starts an upload only when canUpload
     * is set and the device is online.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.closePage:
            case R.id.close:
                finish();
                break;


            case R.id.syncData:

                // This toast does not stop the code. While a request runs, canUpload is false, so
                // the block below does nothing anyway.
                if (startedUploading)
                    Toast.makeText(this, getResources().getString(R.string.alreadyUploading), Toast.LENGTH_LONG).show();

                if (canUpload) {

                    // When offline nothing is queued and both flags stay unchanged, so the user
                    // can tap again once connected.
                    if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                        Toast.makeText(this, getResources().getString(R.string.uploading), Toast.LENGTH_LONG).show();
                        constructRequest(GlobalDataSingleton.instance.getAppUser().UserID);
                        // The flags are set only after the request is queued, so a failure inside
                        // constructRequest still leaves them locked.
                        canUpload = false;
                        startedUploading = true;
                    }

                }

                break;

        }
    }


    /**
     * Builds a POST multipart request to the sync endpoint with a custom retry policy and adds it
     * to the shared Volley queue. dbUserID is captured so the success path can delete that user's
     * synced rows.
     */
    private void constructRequest(final String dbUserID) {

        try {
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, Constants.SYNC_API,
                    new com.android.volley.Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {

                            try {

                                Log.e("LADE", "Sync Code:" + String.valueOf(response.statusCode));

                                // Only status 200 deletes the stored data and closes the screen.
                                // Any other status delivered here only logs the body and leaves
                                // both flags unchanged.
                                if (response.statusCode == 200) {

                                    new DatabaseHelper(OfflineList.this.getApplicationContext()).deleteSynchedData(dbUserID);

                                    finish();

                                }

                                String resultResponse = new String(response.data);

                                Log.e("LADE", "Sync message: " + resultResponse);

                            } catch (Exception e) {

                            }

                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // the records stay stored, so the sync can be tapped again
                            canUpload = true;
                            startedUploading = false;
                            try {

                                // If the error has no message, new String(null) throws and the
                                // empty catch swallows it, so the flags above are reset first on
                                // purpose.
                                String errorString = new String(error.getMessage());

                                Log.e("LADE", "Sync Error: " + errorString);

                            } catch (Exception e) {

                            }
                        }

                    }) {
                @Override
                protected Map<String, DataPart> getByteData() throws AuthFailureError {
                    Map<String, DataPart> params = new HashMap<>();

                    // Each media file is sent as a part keyed "media--v<section><record>[<index>]"
                    for (int parent = 0; parent < mDataSet.size(); parent++) {

                        OfflineSection mSection = mDataSet.get(parent);
                        for (int child = 0; child < mSection.OfflineViolations.size(); child++) {

                            OfflineViolationRecord mViolationRecord = mSection.OfflineViolations.get(child);

                            String mediaPrefix = "media--v" + String.valueOf(parent) + String.valueOf(child) + "[";


                            for (int media = 0; media < mViolationRecord.MediaList.size(); media++) {

                                String sourcePath = String.valueOf(mViolationRecord.MediaList.get(media).Link);
                                File sourceFile = new File(sourcePath);


                                Uri myUri = Uri.fromFile(sourceFile);

                                Log.e("LADE", "Stored media type: " + mViolationRecord.MediaList.get(media).Type);


                                // A media Type of "1" is treated as a photo. Any other value is
                                // sent as an mp4 video.
                                String mimeType = (mViolationRecord.MediaList.get(media).Type.equals("1")) ? "image/jpeg" : "video/mp4";

                                try {

                                    // Photos are decoded and re-encoded through
                                    // getFileDataFromDrawable, while videos are sent as the raw
                                    // file bytes.
                                    if (mimeType.equals("image/jpeg")) {

                                        DataPart data = new DataPart(mediaPrefix + String.valueOf(media) + "].jpeg", getFileDataFromDrawable(OfflineList.this, myUri), "image/jpeg");
                                        params.put(mediaPrefix + String.valueOf(media) + "]", data);

                                        Log.e("LADE", "Photo Media Prefix: " + mediaPrefix + String.valueOf(media) + "]");

                                    } else {

                                        DataPart data = new DataPart(mediaPrefix + String.valueOf(media) + "].mp4", readBytesFromFile(mViolationRecord.MediaList.get(media).Link), "video/mp4");
                                        params.put(mediaPrefix + String.valueOf(media) + "]", data);

                                        Log.e("LADE", "Video Media Prefix: " + mediaPrefix + String.valueOf(media) + "]");


                                    }


                                } catch (Exception e) {
                                    // A file that cannot be read is logged and skipped. The other
                                    // parts and the matching mediaTypes field are still sent.
                                    Log.e("LADE", "Error at...", e);
                                }

                            }


                        }


                    }

                    Log.e("LADE", "Multipart request shape: " + params);


                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    AppUser userObject = GlobalDataSingleton.instance.getAppUser();
                    Map<String, String> params = new HashMap<>();

                    try {
                        params.put("userID", userObject.UserID);
                    } catch (Exception e) {

                    }

                    try {

                        params.put("token", userObject.UserToken);

                    } catch (Exception e) {

                    }

                    try {

                        // User types map to codes as follows: Citizen is "1", FixedObserver is "2"
                        // and every other type is "3".
                        if (userObject.Type == UserType.Citizen)
                            params.put("type", "1");
                        else if (userObject.Type == UserType.FixedObserver)
                            params.put("type", "2");
                        else
                            params.put("type", "3");

                    } catch (Exception e) {
                    }

                    try {

                        JSONArray violationsArray = new JSONArray();
                        JSONArray observationsArray = new JSONArray();


                        for (int parent = 0; parent < mDataSet.size(); parent++) {


                            OfflineSection mSection = mDataSet.get(parent);
                            for (int child = 0; child < mSection.OfflineViolations.size(); child++) {
                                JSONObject mViolationJSONObject = new JSONObject();

                                OfflineViolationRecord mViolationRecord = mSection.OfflineViolations.get(child);
                                mViolationJSONObject.put("violationID", mViolationRecord.ViolationID);

                                // For citizens locationID carries the record's DistrictID; for
                                // other users it carries the StationID.
                                if (userObject.Type == UserType.Citizen)
                                    mViolationJSONObject.put("locationID", mViolationRecord.DistrictID);
                                else
                                    mViolationJSONObject.put("locationID", mViolationRecord.StationID);
                                mViolationJSONObject.put("centerID", mViolationRecord.CenterID);

                                mViolationJSONObject.put("comments", mViolationRecord.ViolationComments);
                                mViolationJSONObject.put("lat", mViolationRecord.ViolationLAT);
                                mViolationJSONObject.put("long", mViolationRecord.ViolationLNG);
                                // The identifier uses the same section and record indexes as the
                                // media part keys in getByteData. For example, section 0 record 3
                                // gives "v03", which links this JSON object to the
                                // "media--v03[...]" parts.
                                mViolationJSONObject.put("identifier", "v" + String.valueOf(parent) + String.valueOf(child));

                                violationsArray.put(mViolationJSONObject);

                                // for the media types

                                String prefixForMedia = "mediaTypes--v" + String.valueOf(parent) + String.valueOf(child) + "[";

                                // For each media file this sends a matching
                                // "mediaTypes--v<section><record>[<index>]" field with the stored
                                // Type, using the same indexes as the binary parts.
                                for (int media = 0; media < mViolationRecord.MediaList.size(); media++)
                                    params.put(prefixForMedia + String.valueOf(media) + "]", mViolationRecord.MediaList.get(media).Type);

                            }


                            // Only non-citizen sections carry forms. Each form becomes an
                            // observation object with its station, comments and a flat list of
                            // question and answer ID pairs.
                            for (int child = 0; child < mSection.OfflineForms.size(); child++) {
                                JSONObject mObservationJSONObject = new JSONObject();

                                OfflineForm mForm = mSection.OfflineForms.get(child);
                                mObservationJSONObject.put("observationID", mForm.ObservationID);
                                mObservationJSONObject.put("stationID", mForm.FormStationID);
                                mObservationJSONObject.put("comments", mForm.FormDetails);

                                JSONArray mFlatOptions = new JSONArray();

                                for (int subChild = 0; subChild < mForm.OptionsList.size(); subChild++) {
                                    OfflineFormOptions mOptions = mForm.OptionsList.get(subChild);
                                    JSONObject questionObject = new JSONObject();

                                    questionObject.put("questionID", mOptions.QuestionID);
                                    questionObject.put("answerID", mOptions.AnswerID);

                                    mFlatOptions.put(questionObject);

                                }


                                mObservationJSONObject.put("answers", mFlatOptions);
                                observationsArray.put(mObservationJSONObject);

                            }

                        }


                        /// passing Strings here
                        params.put("violations", String.valueOf(violationsArray));
                        // For citizens, observationsArray stays empty and is sent as "[]".
                        params.put("observations", String.valueOf(observationsArray));


                        Log.e("LADE", "Params shape: " + params.keySet());


                    } catch (Exception e) {

                    }


                    return params;
                }


            };


            // Every attempt waits a fixed 120000 ms (120 seconds), with no backoff. The retries
            // counter belongs to this policy object, so it counts attempts for this one request
            // only.
            RetryPolicy policy = new RetryPolicy() {
                int retries = 0;

                @Override
                public int getCurrentTimeout() {
                    return (int) TimeUnit.SECONDS.toMillis(120);
                }

                @Override
                public int getCurrentRetryCount() {
                    return 5;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    // Volley tries again while this returns; after the 5 retries the sync fails.
                    if (retries++ >= getCurrentRetryCount()) throw error;
                }
            };


            //adding the request to volley
            multipartRequest.setRetryPolicy(policy);
            // Caching is turned off so a sync POST is never answered from a stored response.
            multipartRequest.setShouldCache(false);
            AppSingleton.getInstance((this)).addToRequestQueue(multipartRequest);


        } catch (Exception e) {
            // If building or queueing the request fails, it is only logged. canUpload and
            // startedUploading, set afterwards in onClick, are never reset here.
            Log.e("LADE", "Error at...", e);
        }

    }


    /**
     * Reads a whole file into memory with a single read call, using an array sized from
     * file.length() cast to int. Errors are printed and not rethrown, so the caller gets whatever
     * array exists at that point, or null if the allocation itself failed.
     */
    public byte[] readBytesFromFile(String filePath) {
        FileInputStream fileInputStream = null;
        byte[] bytesArray = null;

        try {

            File file = new File(filePath);
            Log.e("LADE", "Contacted file in bytes size is " + String.valueOf(file.length()));

            bytesArray = new byte[(int) file.length()];

            //read file into bytes[]
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(bytesArray);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } finally {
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

    /**
     * Loads the image at the Uri as a full Bitmap through MediaStore, then re-encodes it as JPEG
     * at quality 50. The uploaded bytes are therefore a recompressed copy and not the stored file.
     */
    public static byte[] getFileDataFromDrawable(Context context, Uri uri) throws IOException {
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }


}
