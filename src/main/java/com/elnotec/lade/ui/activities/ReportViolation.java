/*
 * Runs the violation form and adapts its place pickers to the account type. onCreate reads the
 * user and restores media from a saved state. Online, it then fetches types and places, which are
 * stored in the background; the resulting database broadcast, or any failure, calls loadPickers.
 * Offline, it fills the pickers from what is already stored. loadPickers fills every spinner from
 * the database, with a trailing placeholder that must be replaced before sending. Send either
 * posts the report and passes added media with the new report id to UploadMedia, or inserts an
 * offline record. Media files are kept under the app's media directory, and location updates keep
 * lat and lng current until the screen is destroyed.
 */
package com.elnotec.lade.ui.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.db.DatabaseHelper;
import com.elnotec.lade.data.utils.data.enums.AddImages;
import com.elnotec.lade.data.utils.data.enums.AddVideos;
import com.elnotec.lade.data.utils.data.enums.UserType;
import com.elnotec.lade.data.utils.data.enums.ViolationMediaType;
import com.elnotec.lade.data.utils.data.models.AppUser;
import com.elnotec.lade.data.utils.data.models.Centers;
import com.elnotec.lade.data.utils.data.models.DistrictModel;
import com.elnotec.lade.data.utils.data.models.Stations;
import com.elnotec.lade.data.utils.data.models.ViolationMediaPointers;
import com.elnotec.lade.data.utils.data.models.ViolationsModel;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.global.ContextUtility;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.global.RequestParser;
import com.elnotec.lade.net.RawJSONRequest;
import com.elnotec.lade.net.StandardAPIResponse;
import com.elnotec.lade.net.StandardVolleyRequest;
import com.elnotec.lade.net.VolleyRequestSender;
import com.elnotec.lade.ui.adapters.CentersSpinnerAdapter;
import com.elnotec.lade.ui.adapters.DistrictsArrayListAdapter;
import com.elnotec.lade.ui.adapters.MediaUploadAdapter;
import com.elnotec.lade.ui.adapters.StationsSpinnerAdapter;
import com.elnotec.lade.ui.adapters.ViolationTypeAdapter;
import com.elnotec.lade.ui.views.OfflineDialog;
import com.elnotec.lade.utils.AppStatus;
import com.elnotec.lade.utils.Utils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reports a violation: its type, where it happened (a district for a citizen, a centre of the own
 * station for a fixed observer, a station and one of its centres for a mobile observer), comments,
 * the GPS position and photos or videos. Online it goes to reportViolation.php and its media on to
 * UploadMedia; offline it is stored for OfflineList's sync.
 */
public class ReportViolation extends AppCompatActivity implements View.OnClickListener, LocationListener,
        OfflineDialog.offlineDialogInterface {

    // Id of the placeholder rows of the district, station and centre pickers, as in ElectionAndPollCentersDialog
    private static final String FAKE_PLACE_ID = "9999999999";

    ImageView closePage;
    RelativeLayout close;
    TextView pageTitleTextView, violationTitleTextView, placeTitleTextView, commentsTitleTextView,
            addPhotoTextView, addVideoTextView, sendTextView;
    Spinner violationsSpinner, districtsSpinner, stationsSpinner, centersSpinner;
    EditText commentsEditText;
    RecyclerView mediaRecyclerview;
    MediaUploadAdapter mediaAdapter;
    /**
     * Made anew by each showProgress call, so only the most recent dialog can be dismissed through
     * this field. It stays null when no request has been sent.
     */
    ProgressDialog progressDialog;
    BroadcastReceiver mDbBroadCastReceiver;
    LocationManager locationManager;
    DatabaseHelper db;
    /**
     * Taken from GlobalDataSingleton. Its StationID, DistrictID and their names feed place() for
     * observers, and its UserID tags stored stations and offline records.
     */
    AppUser mAppUser;
    UserType mUserType;

    // Every list ends with a placeholder row, so its last position means "nothing chosen".
    ArrayList<ViolationsModel> mViolations = new ArrayList<>();
    ArrayList<DistrictModel> mDistricts = new ArrayList<>();
    ArrayList<Stations> mStations = new ArrayList<>();
    ArrayList<Centers> mCenters = new ArrayList<>();
    /**
     * Saved in onSaveInstanceState and restored in onCreate, then handed to the adapter. It is
     * sent as it stands to UploadMedia or into the offline record.
     */
    ArrayList<ViolationMediaPointers> mMedia = new ArrayList<>();
    // Kept as strings, like OfflineViolationRecord; they stay empty without a fix.
    String lat = "", lng = "";
    // Output file of a running camera capture
    File pendingCapture;
    // Constants.CAPTURE_IMAGE or CAPTURE_VIDEO, to resume once the camera permission is granted
    int pendingCaptureAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_violation);
        // Initialized only when no singleton exists yet, so getAppUser below has preferences to
        // read from.
        if (GlobalDataSingleton.instance == null)
            GlobalDataSingleton.initialize(this);
        mAppUser = GlobalDataSingleton.instance.getAppUser();
        // Without a user the screen stops here. The dialog clears the logged-in flag in the "LADE"
        // preferences and restarts at Splash. No views, receiver or location updates are set up.
        if (mAppUser == null) {
            new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.emptyAppUser)).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SharedPreferences.Editor editor = getSharedPreferences("LADE", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("loggedIN", false);
                    editor.commit();
                    Intent i_restart = new Intent(ReportViolation.this, Splash.class);
                    // NEW_TASK with CLEAR_TASK removes this screen and everything beneath it from
                    // the back stack.
                    i_restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i_restart);
                }
            }).show();
            return;
        }
        // Any user type other than Citizen or FixedObserver is treated as MobileObserver.
        mUserType = mAppUser.Type == UserType.Citizen || mAppUser.Type == UserType.FixedObserver ? mAppUser.Type : UserType.MobileObserver;
        // The camera app may have pushed this activity out of memory.
        if (savedInstanceState != null) {
            // The restored list replaces the empty one before initViews hands it to the adapter,
            // so media already added reappear after recreation.
            mMedia = (ArrayList<ViolationMediaPointers>) savedInstanceState.getSerializable("media");
            String capture = savedInstanceState.getString("capture");
            // This is the path of a camera capture that was still running, so onActivityResult can
            // still find the camera's output.
            if (capture != null) pendingCapture = new File(capture);
        }
        // Must run after mUserType is set, since the spinners' visibility is chosen from it.
        initViews();
        // The helper must exist before loadPickers, which either the offline branch below or the
        // receiver's first broadcast calls.
        db = new DatabaseHelper(this);
        // Registered for the activity's whole life, not in onResume like ObserveElections: the
        // location permission dialog pauses this screen while the lookup data is being stored.
        mDbBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onLookupDataStored();
            }
        };
        // Any Constants.DB_BROADCAST while this screen exists reaches onLookupDataStored, not only
        // the one that follows getViolations.
        LocalBroadcastManager.getInstance(this).registerReceiver(mDbBroadCastReceiver, new IntentFilter(Constants.DB_BROADCAST));
        // Online the types and places are fetched and stored first; offline the stored ones are shown.
        if (AppStatus.getInstance(getApplicationContext()).isOnline())
            getViolations();
        else
            loadPickers();
        // Location is requested on every start, online or offline, so a report made offline also
        // carries a position when one is known.
        requestLocation();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Forces Arabic for this screen before its resources are loaded. Locale.setDefault also
        // changes the process-wide default, so number text that must keep Western digits passes
        // Locale.US, as onActivityResult does.
        Locale locale = new Locale("ar");
        Locale.setDefault(locale);
        Configuration config = base.getResources().getConfiguration();
        // Above API 24 a configuration context wraps the base and the method returns. On API 24
        // itself and below, the shared Configuration is changed in place and pushed with
        // updateConfiguration after attaching.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                super.attachBaseContext(base.createConfigurationContext(config));
                return;
            }
        } else {
            config.locale = locale;
        }
        super.attachBaseContext(base);
        // getResources works here only because super.attachBaseContext has already run.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private void initViews() {
        closePage = (ImageView) findViewById(R.id.closePage);
        closePage.setOnClickListener(this);
        close = (RelativeLayout) findViewById(R.id.close);
        close.setOnClickListener(this);
        pageTitleTextView = (TextView) findViewById(R.id.pageTitleTextView);
        violationTitleTextView = (TextView) findViewById(R.id.violationTitleTextView);
        placeTitleTextView = (TextView) findViewById(R.id.placeTitleTextView);
        commentsTitleTextView = (TextView) findViewById(R.id.commentsTitleTextView);
        commentsEditText = (EditText) findViewById(R.id.commentsEditText);
        addPhotoTextView = (TextView) findViewById(R.id.addPhotoTextView);
        addPhotoTextView.setOnClickListener(this);
        addVideoTextView = (TextView) findViewById(R.id.addVideoTextView);
        addVideoTextView.setOnClickListener(this);
        sendTextView = (TextView) findViewById(R.id.sendTextView);
        sendTextView.setOnClickListener(this);
        violationsSpinner = (Spinner) findViewById(R.id.violationsSpinner);
        districtsSpinner = (Spinner) findViewById(R.id.districtsSpinner);
        stationsSpinner = (Spinner) findViewById(R.id.stationsSpinner);
        centersSpinner = (Spinner) findViewById(R.id.centersSpinner);
        // The same popup background is used for all four pickers.
        for (Spinner spinner : new Spinner[]{violationsSpinner, districtsSpinner, stationsSpinner, centersSpinner})
            spinner.setPopupBackgroundResource(R.drawable.spinner_item_background);
        // A citizen picks a district; observers pick a centre, a mobile observer first its station.
        districtsSpinner.setVisibility(mUserType == UserType.Citizen ? View.VISIBLE : View.GONE);
        stationsSpinner.setVisibility(mUserType == UserType.MobileObserver ? View.VISIBLE : View.GONE);
        centersSpinner.setVisibility(mUserType == UserType.Citizen ? View.GONE : View.VISIBLE);

        mediaRecyclerview = (RecyclerView) findViewById(R.id.mediaRecyclerview);
        mediaRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mediaRecyclerview.setNestedScrollingEnabled(false);
        // The callback's position indexes mMedia, the list given to the adapter through setData
        // below.
        mediaAdapter = new MediaUploadAdapter(this, 1, new MediaUploadAdapter.mediaUploadInterface() {
            @Override
            public void onCancelClick(int position) {
                // The row is still in mMedia here; its file was made by this screen, so it goes too.
                new File(mMedia.get(position).MediaPath).delete();
            }
        });
        mediaRecyclerview.setAdapter(mediaAdapter);
        mediaAdapter.setData(mMedia);
        loadFonts();
    }

    /**
     * The page title uses the bold face, and every other label plus the comment field use the
     * medium one.
     */
    private void loadFonts() {
        pageTitleTextView.setTypeface(Utils.getInstance().geSSBold(this));
        for (TextView view : new TextView[]{violationTitleTextView, placeTitleTextView, commentsTitleTextView,
                commentsEditText, addPhotoTextView, addVideoTextView, sendTextView})
            view.setTypeface(Utils.getInstance().geSSMedium(this));
    }

    /**
     * Not cancelable, so the screen is blocked until a callback, onLookupDataStored or onDestroy
     * dismisses it.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();
    }

    /**
     * userID and token come straight from the "LADE" preferences, with an empty string for a
     * missing one. type is 1, 2 or 3 for citizen, fixed observer and mobile observer, the same
     * codes storeUser reads back. reportViolation adds its own fields to this object.
     */
    private JSONObject userParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("userID", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userID", ""));
            params.put("token", getSharedPreferences("LADE", Context.MODE_PRIVATE).getString("userToken", ""));
            params.put("type", mUserType == UserType.Citizen ? "1" : mUserType == UserType.FixedObserver ? "2" : "3");
        } catch (Exception ignored) {
        }
        return params;
    }

    /**
     * May throw, and post turns any exception into its failure path.
     */
    private interface SuccessHandler {
        void onSuccess(JSONObject response) throws Exception;
    }

    /**
     * Posts params to api like the sibling screens: the server's "message" is shown on an error and
     * statusCode "700" logs out. onFailure runs after the progress dialog closes on any failure.
     */
    private void post(String api, JSONObject params, final SuccessHandler handler, final Runnable onFailure) {
        showProgress();
        VolleyRequestSender volleyRequestSender = new VolleyRequestSender(new ContextUtility(this), false, "ReportViolation", Constants.DEFAULT_REQUEST_TIMEOUT);
        RawJSONRequest request = new RawJSONRequest(Request.Method.POST, api, null, params, new StandardVolleyRequest.StandardVolleyRequestInterface<JSONObject, Void>() {
            @Override
            public Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> preProcessResponse(Response<StandardVolleyRequest.ResponseContainer<JSONObject, Void>> response) {
                // Copies the envelope's statusCode into the container. A body that is not the
                // standard envelope gets the non-standard error code and the generic
                // unexpected-error message instead.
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
            public void onSuccessResponse(StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                try {
                    // Each handler dismisses the progress dialog itself: reportViolation does so
                    // after reading the report id, and getViolations leaves it open for the
                    // broadcast.
                    handler.onSuccess(response.getIn());
                } catch (Exception e) {
                    // A handler that throws, for example on an answer without data.reportID,
                    // closes the dialog and runs onFailure, but shows no message.
                    Log.e("LADE", "Error at...", e);
                    progressDialog.dismiss();
                    onFailure.run();
                }
            }

            @Override
            public void onErrorResponse(final StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                progressDialog.dismiss();
                // onFailure runs before the message dialog opens, so for getViolations the stored
                // pickers are already loaded behind it.
                onFailure.run();
                try {
                    // An answer without "message" throws here and no dialog appears; the failure
                    // action has already run.
                    String message = response.getIn().getString("message");
                    new AlertDialog.Builder(ReportViolation.this).setMessage(message).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The logout waits until OK is pressed. Any other status code only
                                // closes the dialog.
                                if (response.getIn().getString("statusCode").equals("700"))
                                    Utils.getInstance().doLogOut(ReportViolation.this);
                            } catch (Exception e) {
                            }
                        }
                    }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(StandardVolleyRequest.ResponseContainer<JSONObject, Void> response) {
                // This path shows no dialog; only the progress dialog closes and the failure
                // action runs.
                progressDialog.dismiss();
                onFailure.run();
            }

            @Override
            public void onAlwaysCallback() {
            }
        });
        volleyRequestSender.sendRequest(request);
    }

    // Fetches the violation types and places; the progress dialog stays up until the "db" broadcast.
    private void getViolations() {
        // The online path of onCreate. On success, parsing and database writes run off the main
        // thread, and parseGetViolations ends with storeStations, whose broadcast calls
        // onLookupDataStored. On any request failure, whatever is already stored is loaded.
        post(Constants.GET_VIOLATIONS_API, userParams(), new SuccessHandler() {
            @Override
            public void onSuccess(final JSONObject response) {
                // A plain thread that holds the activity until the database writes end.
                // parseGetViolations swallows errors of its other store steps, so only reading
                // "data" or storing the stations can reach the catch below.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            RequestParser.parseGetViolations(ReportViolation.this, response.getJSONObject("data"));
                        } catch (Exception e) {
                            // No "db" broadcast follows a failed parse, so show what is stored.
                            Log.e("LADE", "Error at...", e);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onLookupDataStored();
                                }
                            });
                        }
                    }
                }).start();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Runs after the progress dialog has closed, so the form stays usable with the
                // types and places stored earlier.
                loadPickers();
            }
        });
    }

    /**
     * Rebuilds every picker, so choices made before a later broadcast are reset to the
     * placeholders.
     */
    private void onLookupDataStored() {
        try {
            // progressDialog is null when no request was sent (the offline path), and the try
            // absorbs that.
            progressDialog.dismiss();
        } catch (Exception e) {
        }
        loadPickers();
    }

    // Fills the pickers from the database, each with its placeholder last and selected.
    private void loadPickers() {
        // The placeholder is appended to the list the database returns, making it the last row.
        mViolations = db.getStoredViolations();
        ViolationsModel violation = new ViolationsModel();
        violation.ViolationID = Constants.FAKE_VIOLATION_ID;
        violation.ViolationDesc = getString(R.string.rvChooseViolation);
        mViolations.add(violation);
        ViolationTypeAdapter violationTypeAdapter = new ViolationTypeAdapter(this, R.layout.spinner_item_view);
        violationsSpinner.setAdapter(violationTypeAdapter);
        violationTypeAdapter.setmDataSet(mViolations);
        // Selecting size - 1 picks the placeholder. For example, 4 stored types give 5 rows and
        // position 4 is selected, which unset() refuses.
        violationsSpinner.setSelection(mViolations.size() - 1);

        if (mUserType == UserType.Citizen) {
            mDistricts = db.getStoredDistricts();
            DistrictModel district = new DistrictModel();
            district.DistrictID = FAKE_PLACE_ID;
            district.DistrictDesc = getString(R.string.rvChooseDistrict);
            mDistricts.add(district);
            DistrictsArrayListAdapter districtsAdapter = new DistrictsArrayListAdapter(this, R.layout.spinner_item_view);
            districtsSpinner.setAdapter(districtsAdapter);
            districtsAdapter.setmDataSet(mDistricts);
            districtsSpinner.setSelection(mDistricts.size() - 1);
        } else if (mUserType == UserType.FixedObserver) {
            // A fixed observer has no station picker; the centres come from the account's own
            // station as stored in the database.
            setCenters(db.getSpecificStation(mAppUser.StationID).CentersList);
        } else {
            // Only the stations stored under this user's id are listed, as parseGetViolations
            // saved them.
            mStations = db.getStoredStationsAadCenters(mAppUser.UserID);
            Stations station = new Stations();
            station.StationID = FAKE_PLACE_ID;
            station.StationName = getString(R.string.rvChooseStation);
            mStations.add(station);
            StationsSpinnerAdapter stationsAdapter = new StationsSpinnerAdapter(this, R.layout.spinner_item_view);
            stationsSpinner.setAdapter(stationsAdapter);
            stationsAdapter.setmDataSet(mStations);
            stationsSpinner.setSelection(mStations.size() - 1);
            // Only the placeholder centre is shown until a real station is chosen.
            setCenters(null);
            stationsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The placeholder station, at the last position, leaves only the placeholder
                    // centre. Any real station replaces the centre list and resets the centre
                    // choice to its placeholder.
                    setCenters(position < mStations.size() - 1 ? mStations.get(position).CentersList : null);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    // centres may be null: getSpecificStation leaves CentersList null for a station that is not stored.
    private void setCenters(List<Centers> centres) {
        // A new list is used, so the placeholder is never appended to the station's own
        // CentersList. For example, a station with 2 centres gives 3 rows, and position 2 is
        // selected.
        mCenters = new ArrayList<>();
        if (centres != null) mCenters.addAll(centres);
        Centers center = new Centers();
        center.CenterID = FAKE_PLACE_ID;
        center.CenterName = getString(R.string.rvChooseCenter);
        mCenters.add(center);
        CentersSpinnerAdapter centersAdapter = new CentersSpinnerAdapter(this, R.layout.spinner_item_view);
        centersSpinner.setAdapter(centersAdapter);
        centersAdapter.setmDataSet(mCenters);
        centersSpinner.setSelection(mCenters.size() - 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
            case R.id.closePage:
                finish();
                break;
            case R.id.addPhotoTextView:
                // which indexes AddImages.values(), so the two item strings must stay in the order
                // of the enum's constants.
                final AddImages[] imageWays = AddImages.values();
                new AlertDialog.Builder(this).setItems(new String[]{getString(R.string.rvTakePhoto), getString(R.string.rvPickPhoto)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (imageWays[which] == AddImages.Capture)
                            capture(Constants.CAPTURE_IMAGE);
                        else
                            pick("image/*", Constants.PICK_IMAGE_FROM_GALLERY);
                    }
                }).show();
                break;
            case R.id.addVideoTextView:
                // which indexes AddVideos.values(), so the two item strings must stay in the order
                // of the enum's constants.
                final AddVideos[] videoWays = AddVideos.values();
                new AlertDialog.Builder(this).setItems(new String[]{getString(R.string.rvRecordVideo), getString(R.string.rvPickVideo)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (videoWays[which] == AddVideos.CaptureVideo)
                            capture(Constants.CAPTURE_VIDEO);
                        else
                            pick("video/*", Constants.PICK_VIDEO_FROM_GALLERY);
                    }
                }).show();
                break;
            case R.id.sendTextView:
                // A placeholder still chosen is refused, as ElectionAndPollCentersDialog does.
                if (unset(violationsSpinner, mViolations))
                    Toast.makeText(this, getString(R.string.rvChooseViolation), Toast.LENGTH_LONG).show();
                else if (mUserType == UserType.Citizen && unset(districtsSpinner, mDistricts))
                    Toast.makeText(this, getString(R.string.rvChooseDistrict), Toast.LENGTH_LONG).show();
                else if (mUserType == UserType.MobileObserver && unset(stationsSpinner, mStations))
                    Toast.makeText(this, getString(R.string.rvChooseStation), Toast.LENGTH_LONG).show();
                else if (mUserType != UserType.Citizen && unset(centersSpinner, mCenters))
                    Toast.makeText(this, getString(R.string.rvChooseCenter), Toast.LENGTH_LONG).show();
                else if (AppStatus.getInstance(getApplicationContext()).isOnline())
                    reportViolation();
                else
                    saveOffline();
                break;
        }
    }

    /**
     * A negative position (no adapter, or an empty one) and the last position (the placeholder)
     * both count as unset. With a list of size 1, where only the placeholder exists, every
     * position is unset.
     */
    private boolean unset(Spinner spinner, List<?> items) {
        int position = spinner.getSelectedItemPosition();
        return position < 0 || position >= items.size() - 1;
    }

    // District ID and name, station ID and name, centre ID and name of the chosen place.
    private String[] place() {
        if (mUserType == UserType.Citizen) {
            // place() is only called after every unset() check has passed, so the selected
            // positions point at real rows.
            DistrictModel district = mDistricts.get(districtsSpinner.getSelectedItemPosition());
            return new String[]{district.DistrictID, district.DistrictDesc, "", "", "", ""};
        }
        Centers center = mCenters.get(centersSpinner.getSelectedItemPosition());
        // A fixed observer's district and station come from the account; only the centre comes
        // from the picker.
        if (mUserType == UserType.FixedObserver)
            return new String[]{mAppUser.DistrictID, mAppUser.DistrictName, mAppUser.StationID, mAppUser.StationName, center.CenterID, center.CenterName};
        Stations station = mStations.get(stationsSpinner.getSelectedItemPosition());
        // A mobile observer picks the station, but the district is still the account's.
        return new String[]{mAppUser.DistrictID, mAppUser.DistrictName, station.StationID, station.StationName, center.CenterID, center.CenterName};
    }

    private void reportViolation() {
        String[] place = place();
        JSONObject params = userParams();
        try {
            // params already holds userID, token and type from userParams.
            params.put("violationID", mViolations.get(violationsSpinner.getSelectedItemPosition()).ViolationID);
            // As OfflineList's sync: the district for a citizen, the station and its centre for an observer
            params.put("locationID", mUserType == UserType.Citizen ? place[0] : place[2]);
            // centerID is the empty string for a citizen, whose place has no centre.
            params.put("centerID", place[4]);
            params.put("comments", commentsEditText.getText().toString().trim());
            // lat and lng go out as empty strings when no position arrived before sending.
            params.put("lat", lat);
            params.put("lng", lng);
        } catch (Exception ignored) {
        }
        post(Constants.REPORT_VIOLATION_API, params, new SuccessHandler() {
            @Override
            public void onSuccess(JSONObject response) throws Exception {
                // The report id is read first. If it is absent, post's failure path runs and the
                // screen stays open with its inputs.
                String reportID = response.getJSONObject("data").getString(Constants.PARM_REPORT_ID);
                progressDialog.dismiss();
                // Without media the report is complete here. With media, UploadMedia takes the
                // list and the report id. This screen finishes either way.
                if (mMedia.isEmpty()) {
                    Toast.makeText(ReportViolation.this, getString(R.string.rvReportSent), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(ReportViolation.this, UploadMedia.class);
                    intent.putExtra(Constants.MEDIA_POINTERS_ARRAY, mMedia);
                    intent.putExtra(Constants.SUBMITTED_REPORT_ID, reportID);
                    startActivity(intent);
                }
                finish();
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void saveOffline() {
        String[] place = place();
        ViolationsModel violation = mViolations.get(violationsSpinner.getSelectedItemPosition());
        // The arguments are passed in this order: district id, violation id, comments, lat, lng,
        // media, user id, station id, centre id, station name, centre name, violation text and
        // district name, mapped from place() by index.
        new DatabaseHelper(this).insertViolationRecord(place[0], violation.ViolationID, commentsEditText.getText().toString().trim(),
                lat, lng, mMedia, mAppUser.UserID, place[2], place[4], place[3], place[5], violation.ViolationDesc, place[1]);
        OfflineDialog offlineDialog = new OfflineDialog();
        offlineDialog.setCancelable(false);
        // Not cancelable. dismissPage and openOfflinePage below implement the dialog's interface.
        offlineDialog.show(getSupportFragmentManager(), "ReportViolation");
    }

    @Override
    public void dismissPage() {
        finish();
    }

    @Override
    public void openOfflinePage() {
        // This screen stays beneath OfflineList on the back stack.
        startActivity(new Intent(this, OfflineList.class));
    }

    // Media stay in the app's own files (file_paths.xml's files-path) until they are uploaded or synced.
    private File newMediaFile(String extension) {
        // Names come from the clock, such as IMG_<millis>.jpg. Every extension other than .jpg
        // gets the VID_ prefix.
        File dir = new File(getFilesDir(), "media");
        dir.mkdirs();
        return new File(dir, (extension.equals(".jpg") ? "IMG_" : "VID_") + System.currentTimeMillis() + extension);
    }

    // The manifest declares CAMERA, so the camera apps may only be started once it is granted.
    private void capture(int mediaAction) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pendingCaptureAction = mediaAction;
            // The request uses the STORAGE_PERMISSION code, which onRequestPermissionsResult maps
            // back to capture(pendingCaptureAction).
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, Constants.STORAGE_PERMISSION);
            return;
        }
        boolean video = mediaAction == Constants.CAPTURE_VIDEO;
        try {
            // The target file is remembered before the camera starts, because onActivityResult
            // looks for the output there rather than in the returned intent.
            pendingCapture = newMediaFile(video ? ".mp4" : ".jpg");
            // The authority must match the FileProvider declared in the manifest. Otherwise
            // getUriForFile throws, and the catch shows rvMediaError.
            Uri output = FileProvider.getUriForFile(this, "com.elnotec.lade.fileprovider", pendingCapture);
            Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, video ? Constants.CAPTURE_VIDEO_CODE : Constants.CAPTURE_IMAGE_CODE);
        } catch (Exception e) {
            Log.e("LADE", "Error at...", e);
            Toast.makeText(this, getString(R.string.rvMediaError), Toast.LENGTH_LONG).show();
        }
    }

    private void pick(String mimeType, int requestCode) {
        try {
            // CATEGORY_OPENABLE limits the results to items that openInputStream can read, which
            // copyToFile relies on. If no app can handle the intent, the catch below reports it.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType).addCategory(Intent.CATEGORY_OPENABLE), requestCode);
        } catch (Exception e) {
            Log.e("LADE", "Error at...", e);
            Toast.makeText(this, getString(R.string.rvMediaError), Toast.LENGTH_LONG).show();
        }
    }

    // Copies a picked content:// item to a file of its own, so uploads and the later sync can read it.
    private File copyToFile(Uri uri, String extension) {
        File file = newMediaFile(extension);
        // try-with-resources closes both streams. On any failure the partial file is deleted, and
        // null tells onActivityResult to add nothing.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in blocks of 8192 bytes until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return file;
        } catch (Exception e) {
            Log.e("LADE", "Error at...", e);
            file.delete();
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // video covers both a recorded and a picked video, and every request code other than these
        // four is ignored.
        boolean captured = requestCode == Constants.CAPTURE_IMAGE_CODE || requestCode == Constants.CAPTURE_VIDEO_CODE;
        boolean video = requestCode == Constants.CAPTURE_VIDEO_CODE || requestCode == Constants.PICK_VIDEO_FROM_GALLERY;
        if (!captured && requestCode != Constants.PICK_IMAGE_FROM_GALLERY && requestCode != Constants.PICK_VIDEO_FROM_GALLERY)
            return;
        // pendingCapture is taken and cleared at once, so a later result cannot reuse it.
        File file = captured ? pendingCapture : null;
        pendingCapture = null;
        Uri uri = data != null ? data.getData() : null;
        // A pick returns a URI; so do camera apps that ignore EXTRA_OUTPUT.
        if (resultCode == RESULT_OK && (file == null || file.length() == 0) && uri != null) {
            // An empty capture file is deleted and replaced by a copy of the returned item.
            if (file != null) file.delete();
            file = copyToFile(uri, video ? ".mp4" : ".jpg");
        }
        // Nothing is added for a cancelled pick, a failed copy, or a capture whose path was not
        // kept.
        if (file == null) return;
        // A cancelled capture still leaves its output file, usually empty, and it is removed here.
        if (resultCode != RESULT_OK || file.length() == 0) {
            file.delete();
            return;
        }
        ViolationMediaPointers media = new ViolationMediaPointers();
        media.MediaPath = file.getAbsolutePath();
        media.mediaName = file.getName();
        // Megabytes with two decimals, so always at least the four characters MediaUploadAdapter shows
        media.mediaSize = String.format(Locale.US, "%.2f", file.length() / (1024.0 * 1024.0));
        media.MediaType = video ? ViolationMediaType.Video : ViolationMediaType.Photo;
        media.ProgressValue = 0;
        // Length of UploadMedia's progress animation: about 2 s a megabyte, at least 3 s
        media.AnimationDuration = Math.max(3000, file.length() / 500);
        media.HasFinishedUpload = false;
        mMedia.add(media);
        // mMedia is the list the adapter was given, so only a refresh is needed.
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * If the permission is not yet granted, updates start only from onRequestPermissionsResult. A
     * denial leaves lat and lng empty.
     */
    private void requestLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            startLocationUpdates();
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.LOCATION_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since each request asks for a single permission. A
        // denial ends here without a message.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
        if (requestCode == Constants.LOCATION_PERMISSION_CODE)
            startLocationUpdates();
        else if (requestCode == Constants.STORAGE_PERMISSION)
            capture(pendingCaptureAction);
    }

    /**
     * Called only after the permission was found granted in requestLocation or just granted.
     */
    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates() {
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only the providers enabled at this moment, so a provider
            // switched on later gets no request.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                // A last known position is used only while lat is still empty, so the first
                // provider that has one sets the start values.
                if (last != null && lat.isEmpty()) onLocationChanged(last);
                // Every provider reports to onLocationChanged, and the newest position from any of
                // them overwrites the previous one.
                locationManager.requestLocationUpdates(provider, Constants.LOCATION_INTERVAL, Constants.LOCATION_DISTANCE, this);
            }
        } catch (Exception e) {
            Log.e("LADE", "Error at...", e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // String.valueOf of a double always uses '.' and Western digits, so the Arabic default
        // locale does not change what is sent or stored.
        lat = String.valueOf(location.getLatitude());
        lng = String.valueOf(location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole media list is kept so that onCreate can restore it after the camera or picker
        // app has pushed this screen out.
        outState.putSerializable("media", mMedia);
        // Only a running capture has a path to keep, and onCreate restores it into pendingCapture.
        if (pendingCapture != null) outState.putString("capture", pendingCapture.getAbsolutePath());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in try because onCreate returns before registering the receiver when there
            // is no user.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDbBroadCastReceiver);
        } catch (Exception e) {
        }
        // Stops every provider's callbacks so the location manager no longer holds this activity.
        if (locationManager != null) locationManager.removeUpdates(this);
        // A dialog still showing is closed so it does not outlive the activity's window.
        if (progressDialog != null) progressDialog.dismiss();
    }
}
