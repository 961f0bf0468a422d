/*
 * Robolectric tests that drive the violation report as a user would, through ReportViolation and
 * UploadMedia, and check the outcome in the server's history, in the local database, in toasts and
 * in dialogs. The helpers build real media files in the app's files directory and feed them back
 * to the screen as a gallery result. They also pick spinner entries, collect the Volley requests
 * queued to one address and count how many sends a retry policy allows. The tests that go offline
 * or use a stale token first open and finish the report screen once, so its data is already
 * stored.
 */
package com.elnotec.lade.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.elnotec.lade.AppHarness;
import com.elnotec.lade.R;
import com.elnotec.lade.Volley.AppSingleton;
import com.elnotec.lade.data.utils.data.db.DatabaseHelper;
import com.elnotec.lade.data.utils.data.enums.ViolationMediaType;
import com.elnotec.lade.data.utils.data.models.OfflineViolationRecord;
import com.elnotec.lade.data.utils.data.models.ViolationMediaPointers;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.ui.activities.History;
import com.elnotec.lade.ui.activities.MainMenu;
import com.elnotec.lade.ui.activities.ReportViolation;
import com.elnotec.lade.ui.activities.Splash;
import com.elnotec.lade.ui.activities.UploadMedia;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.elnotec.lade.ui.AccountTest.through;
import static com.elnotec.lade.ui.ObserveTest.FIXED;
import static com.elnotec.lade.ui.ObserveTest.FIXED_PW;
import static com.elnotec.lade.ui.ObserveTest.pref;
import static com.elnotec.lade.ui.ObserveTest.row;
import static com.elnotec.lade.ui.ObserveTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: a violation reported online with its media uploaded, and stored offline. */
public class ReportViolationTest extends AppHarness {

    // ------------------------------------------------------------ helpers (also used by OfflineTest)

    /** A small JPEG or a few bytes of "video" in the app's files. */
    static File mediaFile(Context c, ViolationMediaType type) {
        // The name comes from System.nanoTime(), so each call makes a new file. Any type other
        // than Photo gets the .mp4 extension.
        File f = new File(c.getFilesDir(), System.nanoTime() + (type == ViolationMediaType.Photo ? ".jpg" : ".mp4"));
        // try-with-resources closes the stream before the file is returned, so its bytes are on
        // disk when the app reads it.
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A photo is a real 4×4 JPEG at quality 80. Any other type is a fixed 12 bytes, which
            // is enough for a non-empty file but is no playable video.
            if (type == ViolationMediaType.Photo)
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            else
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        } catch (IOException e) {
            // The IOException is wrapped as an unchecked exception, so callers and lambdas need no
            // throws clause.
            throw new RuntimeException(e);
        }
        return f;
    }

    static ViolationMediaPointers media(Context c, ViolationMediaType type) {
        ViolationMediaPointers m = new ViolationMediaPointers();
        // Only MediaPath and MediaType are set; every other field keeps whatever the constructor
        // gives it.
        m.MediaPath = mediaFile(c, type).getAbsolutePath();
        m.MediaType = type;
        return m;
    }

    /** The History screen opened from the menu: each report's comments with its number of media. */
    static Map<String, Integer> historyMedia(MainMenu menu) {
        History h = open(menu, R.id.historyRelativeLayout, History.class);
        waitForDialogs();
        // LinkedHashMap keeps the order in which the reports appear. Since the comments are the
        // key, two reports with the same comments collapse into one entry, and the later count
        // wins.
        Map<String, Integer> out = new LinkedHashMap<>();
        RecyclerView sections = h.findViewById(R.id.mobileObserverHistory);
        for (int s = 0; s < sections.getAdapter().getItemCount(); s++) {
            // The section is scrolled into view first, so a row for position s exists when row
            // reads it.
            sections.scrollToPosition(s);
            RecyclerView reports = row(sections, s).findViewById(R.id.violationsRecyclerView);
            for (int r = 0; r < reports.getAdapter().getItemCount(); r++) {
                View report = row(reports, r);
                // A report whose media list has no adapter counts as 0 media instead of throwing.
                RecyclerView.Adapter<?> m = ((RecyclerView) report.findViewById(R.id.mediaRecyclerView)).getAdapter();
                out.put(text(report, R.id.itemDescriptionTextView), m == null ? 0 : m.getItemCount());
            }
        }
        return out;
    }

    /** The polling station ("Center") the server keeps for the user's report with these comments. */
    static String sentCenter(String comments) throws Exception {
        // The server's own record is read here, not the screen, so a test can check what was
        // actually sent.
        JSONArray reports = postAsUser("getHistory").getJSONObject("data").getJSONArray("violations");
        for (int i = 0; i < reports.length(); i++)
            if (reports.getJSONObject(i).getString("Comments").equals(comments))
                return reports.getJSONObject(i).getString("Center");
        // The first exact match on Comments wins, with no trimming. The result is null when no
        // report has these comments.
        return null;
    }

    static ReportViolation openReport(MainMenu menu) {
        ReportViolation r = open(menu, R.id.reportViolationRelativeLayout, ReportViolation.class);
        waitForDialogs();
        settle();
        return r;
    }

    /** Adds a file the way a gallery pick returns it: the photo or video button, its "pick" item, a file:// result. */
    static void pick(ReportViolation r, ViolationMediaType type) {
        // Photos and videos use separate buttons; everything after the click is the same for both.
        click(r, type == ViolationMediaType.Photo ? R.id.addPhotoTextView : R.id.addVideoTextView);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult asked = shadowOf(r).getNextStartedActivityForResult();
        // The same start is also taken off the plain started-activity list, so a later
        // peekNextStartedActivity sees the next screen and not this gallery request.
        shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        shadowOf(r).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mediaFile(r, type))));
        settle();
    }

    static void choose(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        settle();
    }

    /** The requests to the given address that the action queues. */
    static List<Request<?>> queued(String url, Runnable action) {
        List<Request<?>> sent = new ArrayList<>();
        // Only REQUEST_QUEUED events whose URL equals the address exactly are kept.
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().equals(url)) sent.add(request);
        };
        RequestQueue queue = AppSingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.addRequestEventListener(listener);
        action.run();
        // The listener is removed as soon as the action returns. Requests queued later, for
        // example from a callback, are not collected.
        queue.removeRequestEventListener(listener);
        return sent;
    }

    /** How often Volley sends a request with this policy when every attempt times out (it stops when retry throws). */
    static int attemptsWhenTimingOut(RetryPolicy policy) {
        // Counting starts at 1 for the first send, and each retry that returns adds one. If a
        // policy allows 5 retries, the sixth retry throws while attempts is 6, so the method
        // returns 6. A policy that never throws gives 100. Volley's DefaultRetryPolicy counts its
        // retries internally, so a policy measured this way is used up.
        int attempts = 1;
        try {
            for (; attempts < 100; attempts++) policy.retry(new TimeoutError());
        } catch (VolleyError givenUp) {
        }
        return attempts;
    }

    // ------------------------------------------------------------ tests

    @Test
    public void aCitizensReportIsSentAndItsPhotoAndVideoUploaded() {
        MainMenu menu = signUpCitizen();
        ReportViolation r = openReport(menu);
        pick(r, ViolationMediaType.Photo);
        pick(r, ViolationMediaType.Video);
        assertEquals(2, ((RecyclerView) r.findViewById(R.id.mediaRecyclerview)).getAdapter().getItemCount());
        choose(r, R.id.violationsSpinner, 0);
        choose(r, R.id.districtsSpinner, 2);
        // The spaces around the text are deliberate: the history check at the end expects them to
        // be gone.
        type(r, R.id.commentsEditText, " رشوة أمام المركز ");
        click(r, R.id.sendTextView);
        // A successful send finishes the report screen and starts the upload screen.
        waitFor(r::isFinishing);

        // The next started screen carries the two picked files and the id of the submitted report.
        Intent started = shadowOf(r).peekNextStartedActivity();
        List<?> pointers = (List<?>) started.getSerializableExtra(Constants.MEDIA_POINTERS_ARRAY);
        assertEquals(2, pointers.size());
        assertTrue(started.hasExtra(Constants.SUBMITTED_REPORT_ID));
        UploadMedia upload = next(r, UploadMedia.class);
        // Only requests queued while the upload button is clicked are collected.
        List<Request<?>> uploads = queued(Constants.UPLOAD_MEDIA, () -> click(upload, R.id.uploadMediaTextView));
        waitFor(upload::isFinishing);
        assertEquals(Map.of("رشوة أمام المركز", 2), historyMedia(menu));
        // an upload that times out each time is sent once and retried 5 times, then fails
        assertEquals(2, uploads.size());
        for (Request<?> u : uploads) assertEquals(6, attemptsWhenTimingOut(u.getRetryPolicy()));
    }

    @Test
    public void aVideoThatCannotBeReadFailsItsUploadAndTheUserIsTold() {
        MainMenu menu = signUpCitizen();
        ReportViolation r = openReport(menu);
        pick(r, ViolationMediaType.Video);
        choose(r, R.id.violationsSpinner, 0);
        choose(r, R.id.districtsSpinner, 2);
        click(r, R.id.sendTextView);
        waitFor(r::isFinishing);
        UploadMedia upload = next(r, UploadMedia.class);
        // the file is gone from the device before the upload; the server would take the request without it
        List<?> media = (List<?>) upload.getIntent().getSerializableExtra(Constants.MEDIA_POINTERS_ARRAY);
        // assertTrue makes sure the pointer named a real file before the upload is tried.
        assertTrue(new File(((ViolationMediaPointers) media.get(0)).MediaPath).delete());
        // The toast count is taken before the click, so the wait below can end on a new toast.
        int toasts = ShadowToast.shownToastCount();
        through("{\"statusCode\":200,\"message\":\"OK\",\"data\":{}}", () -> {
            click(upload, R.id.uploadMediaTextView);
            // The wait ends on either outcome, finishing or a new toast, so the assertions below
            // can tell which one happened.
            waitFor(() -> upload.isFinishing() || ShadowToast.shownToastCount() > toasts);
        });
        assertFalse("counted as uploaded", upload.isFinishing());
        assertEquals(upload.getString(R.string.unexpectedError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCitizenMustChooseTheTypeAndTheDistrict() {
        ReportViolation r = openReport(signUpCitizen());
        // With nothing chosen, the type is checked first.
        click(r, R.id.sendTextView);
        assertEquals(r.getString(R.string.rvChooseViolation), ShadowToast.getTextOfLatestToast());
        choose(r, R.id.violationsSpinner, 1);
        // Once a type is chosen, the next missing choice reported is the district.
        click(r, R.id.sendTextView);
        assertEquals(r.getString(R.string.rvChooseDistrict), ShadowToast.getTextOfLatestToast());
        // A failed check leaves the report screen open.
        assertFalse(r.isFinishing());
    }

    @Test
    public void aMobileObserverMustChooseTheStationThenTheCentre() throws Exception {
        ReportViolation r = openReport(logIn("mobile@lade.example", "mobile123"));
        choose(r, R.id.violationsSpinner, 0);
        // For a mobile observer the station is asked for, not the district.
        click(r, R.id.sendTextView);
        assertEquals(r.getString(R.string.rvChooseStation), ShadowToast.getTextOfLatestToast());
        choose(r, R.id.stationsSpinner, 0);
        assertEquals(3, ((Spinner) r.findViewById(R.id.centersSpinner)).getCount()); // the station's two centres and the placeholder
        click(r, R.id.sendTextView);
        assertEquals(r.getString(R.string.rvChooseCenter), ShadowToast.getTextOfLatestToast());
        assertFalse(r.isFinishing());
        choose(r, R.id.centersSpinner, 1);
        type(r, R.id.commentsEditText, "في القلم الثاني");
        click(r, R.id.sendTextView);
        waitFor(r::isFinishing);
        // The centre at spinner position 1, after the placeholder, is the one the server stored
        // for this report.
        assertEquals("قلم رقم 2", sentCenter("في القلم الثاني"));
    }

    @Test
    public void aRejectedSessionShowsTheMessageKeepsTheStoredTypesAndLogsOutOnOk() {
        MainMenu menu = logIn(FIXED, FIXED_PW);
        // Opening the screen once while the session is good stores the violation types on the
        // device.
        openReport(menu).finish();
        // The stored token is overwritten, so the next request is rejected.
        prefs().edit().putString("userToken", "stale").commit();
        ReportViolation r = open(menu, R.id.reportViolationRelativeLayout, ReportViolation.class);
        AlertDialog alert = alert();
        assertEquals("انتهت صلاحية الجلسة، يرجى تسجيل الدخول مجدداً", message(alert));
        // The four violation-type entries still fill the spinner from the stored copy, even though
        // the session was rejected.
        assertEquals(4, ((Spinner) r.findViewById(R.id.violationsSpinner)).getCount());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Pressing OK logs out and starts Splash.
        assertEquals(Splash.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheReportIsStoredWithItsMediaAndTheDialogCloses() {
        MainMenu menu = logIn(FIXED, FIXED_PW);
        // A fixed observer is never asked for a station; the stored record takes it from the
        // preferences.
        openReport(menu).finish(); // stores the types and the station's centres
        offline();
        ReportViolation r = openReport(menu);
        pick(r, ViolationMediaType.Photo);
        choose(r, R.id.violationsSpinner, 1);
        choose(r, R.id.centersSpinner, 1);
        type(r, R.id.commentsEditText, "بلا اتصال");
        click(r, R.id.sendTextView);
        // Offline, the send stores the report locally instead of finishing the screen.
        settle();

        List<OfflineViolationRecord> stored = new DatabaseHelper(r).getStoredOfflineViolations(pref("userID"));
        assertEquals(1, stored.size());
        OfflineViolationRecord v = stored.get(0);
        // Spinner position 1 for the type and for the centre become the ids "2" and "1012" from
        // the stored data.
        assertEquals("2", v.ViolationID);
        assertEquals(pref("stationID"), v.StationID);
        assertEquals("1012", v.CenterID);
        assertEquals("بلا اتصال", v.ViolationComments);
        assertEquals(1, v.MediaList.size());
        // "1" is the stored type of a photo.
        assertEquals("1", v.MediaList.get(0).Type);
        // The media link is a local file path, and that file must hold bytes.
        assertTrue(new File(v.MediaList.get(0).Link).length() > 0);

        DialogFragment dialog = (DialogFragment) r.getSupportFragmentManager().findFragmentByTag("ReportViolation");
        // Closing the dialog found under the tag "ReportViolation" finishes the report screen.
        dialog.getDialog().findViewById(R.id.closePageTextView).performClick();
        assertTrue(r.isFinishing());
    }
}
