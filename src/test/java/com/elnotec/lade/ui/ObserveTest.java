/*
 * Drives the election-observation screens under Robolectric, from the main menu through the form
 * list, the station and centre dialog, the question form and the send, both online and offline.
 * The static helpers wrap the repeated steps. observe opens the list from the menu and waits for
 * its adapter. tapForm clicks a row and fetches the dialog tagged "Dialog". openForm picks the
 * first centre and confirms to reach OperationForm, and answer sets one question's spinner. Views
 * and fragments appear only after posted main-looper tasks run, so each helper settles the looper
 * before its next lookup, and the tests call them in order: log in, observe, tap, pick, send.
 */
package com.elnotec.lade.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnotec.lade.AppHarness;
import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.db.DatabaseHelper;
import com.elnotec.lade.data.utils.data.models.OfflineForm;
import com.elnotec.lade.data.utils.data.models.Stations;
import com.elnotec.lade.ui.activities.MainMenu;
import com.elnotec.lade.ui.activities.ObserveElections;
import com.elnotec.lade.ui.activities.OfflineList;
import com.elnotec.lade.ui.activities.OperationForm;
import com.elnotec.lade.ui.activities.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static com.elnotec.lade.ui.AccountTest.through;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 and 14: forms listed, station and centre picked, form opened, sent online and stored offline. */
public class ObserveTest extends AppHarness {
    /**
     * The fixed observer's credentials; OfflineTest imports them, and the station, centre and form
     * counts asserted below belong to this account.
     */
    static final String FIXED = "fixed@lade.example", FIXED_PW = "fixed123";

    // ------------------------------------------------------------ helpers (also used by the other screen tests)

    static void settle() {
        // Runs the main-looper tasks due within the next 100 ms (layout passes, click handlers,
        // dialog shows); lookups that follow would otherwise find views not yet laid out or
        // fragments not yet added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static View row(RecyclerView rv, int position) {
        // Settling first lets the RecyclerView bind its rows; findViewHolderForAdapterPosition
        // returns null for a row that is not bound, and the assert turns that into a failure
        // naming the position.
        settle();
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, h);
        return h.itemView;
    }

    static String pref(String key) {
        // A missing key reads as "" rather than null, so a comparison against an unset preference
        // fails on its content instead of throwing.
        return prefs().getString(key, "");
    }

    /** The drawer's history count (violations + observations) as a fresh main menu loads it from the profile. */
    static int historyCount() {
        // A new MainMenu is built instead of reusing the caller's, so the count is read fresh from
        // the profile; waitForDialogs lets that load finish before the label is parsed, and
        // parseInt throws if the label is not a number.
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        waitForDialogs();
        return Integer.parseInt(text(m, R.id.historyItemsCount));
    }

    /** ObserveElections from the menu's own click, with its forms and (online) the stations loaded. */
    static ObserveElections observe(MainMenu menu) {
        ObserveElections o = open(menu, R.id.observeElectionsRelativeLayout, ObserveElections.class);
        RecyclerView rv = o.findViewById(R.id.electionObservationOperations);
        // The list's adapter is set only once the forms have arrived, so its presence is what
        // marks the screen as ready.
        waitFor(() -> rv.getAdapter() != null);
        waitForDialogs();
        return o;
    }

    /** Taps a form and returns the station/centre dialog. */
    static DialogFragment tapForm(ObserveElections o, int position) {
        row(o.findViewById(R.id.electionObservationOperations), position).performClick();
        settle();
        // A null here, or a failed cast, means the tap did not open the station and centre picker.
        DialogFragment d = (DialogFragment) o.getSupportFragmentManager().findFragmentByTag("Dialog");
        assertNotNull(d);
        return d;
    }

    static Spinner spinner(DialogFragment d, int id) {
        return d.getDialog().findViewById(id);
    }

    /** The form at the first centre of the observer's station, loaded. */
    static OperationForm openForm(ObserveElections o, int position) {
        DialogFragment d = tapForm(o, position);
        // The placeholder sits last in these spinners (the stations spinner below defaults to
        // position 2 of 3), so position 0 is the first real centre; for the fixed observer that
        // centre yields stationID "1011".
        spinner(d, R.id.centersSpinner).setSelection(0);
        settle();
        // The dialog's uploadMediaTextView acts as its confirm button; next then takes the
        // OperationForm that the click started.
        d.getDialog().findViewById(R.id.uploadMediaTextView).performClick();
        OperationForm f = next(o, OperationForm.class);
        RecyclerView rv = f.findViewById(R.id.operationFormRecyclerview);
        // Waiting for the questions' adapter keeps answer from looking up rows that are not loaded
        // yet.
        waitFor(() -> rv.getAdapter() != null);
        return f;
    }

    static void answer(OperationForm f, int question, int option) {
        ((Spinner) row(f.findViewById(R.id.operationFormRecyclerview), question).findViewById(R.id.questionValues)).setSelection(option);
        settle();
    }

    // ------------------------------------------------------------ tests

    @Test
    public void formsListedCentreRequiredThenFormOpensWithItsQuestions() {
        MainMenu menu = logIn(FIXED, FIXED_PW);
        ObserveElections o = observe(menu);
        RecyclerView forms = o.findViewById(R.id.electionObservationOperations);
        // The fixed observer's account lists three forms.
        assertEquals(3, forms.getAdapter().getItemCount());
        // The row's title is kept so the form screen can be checked to show the same title.
        String title = ((TextView) row(forms, 0)).getText().toString();

        DialogFragment d = tapForm(o, 0);
        Spinner stations = spinner(d, R.id.stationsSpinner), centres = spinner(d, R.id.centersSpinner);
        // the fixed observer starts on their own station; the centre is still the placeholder
        assertEquals(pref("stationName"), ((Stations) stations.getSelectedItem()).StationName);
        // The count includes the trailing placeholder, which is still the selection.
        assertEquals(3, centres.getCount());
        d.getDialog().findViewById(R.id.uploadMediaTextView).performClick();
        // With the placeholder selected, confirming only toasts rvChooseCenter; the null peek
        // shows that no activity was started.
        assertEquals(o.getString(R.string.rvChooseCenter), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(o).peekNextStartedActivity());

        centres.setSelection(1);
        settle();
        d.getDialog().findViewById(R.id.uploadMediaTextView).performClick();
        // Peeking rather than taking leaves the intent for next() below.
        Intent started = shadowOf(o).peekNextStartedActivity();
        // Row 0 is observation "1"; centre position 1 gives stationID "1012", one past the "1011"
        // of position 0.
        assertEquals("1", started.getStringExtra("observationItemID"));
        assertEquals("1012", started.getStringExtra("stationID"));
        OperationForm f = next(o, OperationForm.class);
        assertEquals(title, text(f, R.id.pageTitleTextView));
        RecyclerView questions = f.findViewById(R.id.operationFormRecyclerview);
        waitFor(() -> questions.getAdapter() != null);
        // This form has two questions.
        assertEquals(2, questions.getAdapter().getItemCount());
        // each question opens on the trailing "not answered" option
        Spinner first = row(questions, 0).findViewById(R.id.questionValues);
        // Two answer options plus the unanswered entry, so the default position 2 is count minus
        // one.
        assertEquals(3, first.getCount());
        assertEquals(2, first.getSelectedItemPosition());
    }

    @Test
    public void locationsWhoseDataIsNotAnObjectStillCloseTheDialog() {
        // The test has no assertion of its own: observe waits for the list adapter and for the
        // dialogs to clear, so it fails only if the screen stalls on an array where it expects an
        // object.
        MainMenu menu = logIn(FIXED, FIXED_PW);
        waitForDialogs(); // the menu's own answer comes from the server
        // an empty list where the locations' data object belongs (the forms' list is empty too)
        through("{\"statusCode\":200,\"message\":\"OK\",\"data\":[]}", () -> observe(menu));
    }

    @Test
    public void mobileObserverGetsTheDistrictsStationsAndMustPickOne() {
        // This account has no single station, so the picker offers its district's stations
        // instead.
        MainMenu menu = logIn("mobile@lade.example", "mobile123");
        ObserveElections o = observe(menu);
        DialogFragment d = tapForm(o, 1);
        Spinner stations = spinner(d, R.id.stationsSpinner);
        assertEquals(3, stations.getCount()); // two stations of district 2 and the placeholder
        // Position 2 is the placeholder, which is selected by default, so confirming toasts
        // rvChooseStation and starts nothing.
        assertEquals(2, stations.getSelectedItemPosition());
        d.getDialog().findViewById(R.id.uploadMediaTextView).performClick();
        assertEquals(o.getString(R.string.rvChooseStation), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(o).peekNextStartedActivity());

        // Choosing the second station reloads the centres, which is why a settle comes before
        // picking centre 0; that combination yields stationID "2021".
        stations.setSelection(1);
        settle();
        spinner(d, R.id.centersSpinner).setSelection(0);
        settle();
        d.getDialog().findViewById(R.id.uploadMediaTextView).performClick();
        assertEquals("2021", shadowOf(o).getNextStartedActivity().getStringExtra("stationID"));
    }

    @Test
    public void formSentOnlyWhenEveryQuestionIsAnsweredAndReachesTheServer() {
        MainMenu menu = logIn(FIXED, FIXED_PW);
        // The count is read before sending so that exactly one new history item can be checked
        // afterwards.
        int before = historyCount();
        OperationForm f = openForm(observe(menu), 0);
        // Only question 0 is answered, so the send is refused with allAnswersRequired and the
        // screen stays open.
        answer(f, 0, 0);
        click(f, R.id.sendTextView);
        assertEquals(f.getString(R.string.allAnswersRequired), ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());

        answer(f, 1, 2);
        type(f, R.id.detailsEditTextView, "  كل شيء طبيعي ");
        click(f, R.id.sendTextView);
        // A successful send finishes the activity; the fresh menu then shows the history count
        // raised by one.
        waitFor(f::isFinishing);
        assertEquals(before + 1, historyCount());
    }

    @Test
    public void offlineTheCachedFormsStationsAndQuestionsServeAndTheFormIsStored() {
        MainMenu menu = logIn(FIXED, FIXED_PW);
        // Opening form 1 and then form 0 while online caches the forms, the stations and the
        // questions of both; the later count of two therefore checks that only the opened form's
        // questions are served.
        openForm(observe(menu), 1).finish(); // caches forms, stations and each form's questions
        openForm(observe(menu), 0).finish();
        // After offline(), the list and the form below can come only from what the two online
        // visits cached.
        offline();
        ObserveElections o = observe(menu);
        assertEquals(3, ((RecyclerView) o.findViewById(R.id.electionObservationOperations)).getAdapter().getItemCount());
        OperationForm f = openForm(o, 0);
        assertEquals(2, ((RecyclerView) f.findViewById(R.id.operationFormRecyclerview)).getAdapter().getItemCount()); // this form's questions only
        answer(f, 0, 1);
        answer(f, 1, 0);
        type(f, R.id.detailsEditTextView, "بدون إنترنت");
        click(f, R.id.sendTextView);
        settle();

        // Offline, the send does not finish the screen; it shows a dialog tagged "OperationForm"
        // and stores the form locally under the user's ID.
        DialogFragment dialog = (DialogFragment) f.getSupportFragmentManager().findFragmentByTag("OperationForm");
        assertTrue(dialog.getDialog().isShowing());
        List<OfflineForm> stored = new DatabaseHelper(f).getStoredForms(pref("userID"));
        assertEquals(1, stored.size());
        OfflineForm form = stored.get(0);
        // "1011" is the first centre that openForm picks, and "1" is the observation at row 0.
        assertEquals("1011", form.FormStationID);
        assertEquals("1", form.ObservationID);
        assertEquals("بدون إنترنت", form.FormDetails);
        assertEquals(2, form.OptionsList.size());
        assertEquals("2", form.OptionsList.get(0).AnswerID);
        assertEquals("1", form.OptionsList.get(1).AnswerID);

        // The stored-form dialog links to the offline list.
        dialog.getDialog().findViewById(R.id.openOfflineListTextView).performClick();
        assertNotNull(next(f, OfflineList.class));
    }

    @Test
    public void aRejectedSessionShowsTheServersMessageAndLogsOut() {
        MainMenu menu = logIn(FIXED, FIXED_PW);
        waitForDialogs(); // the menu's profile answer would store a valid token again
        // The token is replaced only after the menu's load, so the observe screen's request is the
        // first one to carry "stale".
        prefs().edit().putString("userToken", "stale").commit();
        ObserveElections o = open(menu, R.id.observeElectionsRelativeLayout, ObserveElections.class);
        AlertDialog alert = alert();
        assertEquals("انتهت صلاحية الجلسة، يرجى تسجيل الدخول مجدداً", message(alert));
        // Confirming the alert returns to Splash and clears loggedIN; the default of true makes a
        // missing key fail the check.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Splash.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs().getBoolean("loggedIN", true));
    }

    @Test
    public void aFormTheServerRefusesStaysOpenWithTheMessage() {
        logIn(FIXED, FIXED_PW);
        // The form is started directly with observation "3" and station "3011", bypassing the list
        // and the dialog; the server refuses this station.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OperationForm.class)
                .putExtra("observationItemID", "3").putExtra("stationID", "3011").putExtra("title", "x");
        OperationForm f = Robolectric.buildActivity(OperationForm.class, i).setup().get();
        RecyclerView rv = f.findViewById(R.id.operationFormRecyclerview);
        waitFor(() -> rv.getAdapter() != null);
        answer(f, 0, 0);
        click(f, R.id.sendTextView);
        // The server's refusal text is shown in an alert, and the form does not finish.
        assertEquals("قلم الاقتراع غير معروف", message(alert()));
        assertFalse(f.isFinishing());
    }
}
