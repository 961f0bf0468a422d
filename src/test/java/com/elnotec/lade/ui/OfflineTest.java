/*
 * Tests the offline list under Robolectric by writing records straight into DatabaseHelper, the
 * way the observer's screens store them, and then checking the list's sections, tabs, the
 * stored-form display and the sync. storeObserverRecords reads the user, district and station from
 * preferences, so it must run after logIn or signUpCitizen has filled them. Sync checks compare
 * the history count before and after, confirm the local tables are empty, and inspect the requests
 * captured on SYNC_API. The media and request helpers come from ReportViolationTest.
 */
package com.elnotec.lade.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.elnotec.lade.AppHarness;
import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.db.DatabaseHelper;
import com.elnotec.lade.data.utils.data.enums.ViolationMediaType;
import com.elnotec.lade.data.utils.data.models.FormAnswersAndQuestions;
import com.elnotec.lade.data.utils.data.models.OfflineViolationRecord;
import com.elnotec.lade.data.utils.data.models.ViolationMediaPointers;
import com.elnotec.lade.global.Constants;
import com.elnotec.lade.ui.activities.MainMenu;
import com.elnotec.lade.ui.activities.OfflineFormDisplay;
import com.elnotec.lade.ui.activities.OfflineList;
import com.elnotec.lade.ui.adapters.CitizenOfflineListRecyclerviewItemsAdapter;
import com.elnotec.lade.ui.adapters.ObserverOfflineViolations;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.elnotec.lade.ui.ObserveTest.FIXED;
import static com.elnotec.lade.ui.ObserveTest.FIXED_PW;
import static com.elnotec.lade.ui.ObserveTest.historyCount;
import static com.elnotec.lade.ui.ObserveTest.pref;
import static com.elnotec.lade.ui.ObserveTest.row;
import static com.elnotec.lade.ui.ReportViolationTest.attemptsWhenTimingOut;
import static com.elnotec.lade.ui.ReportViolationTest.historyMedia;
import static com.elnotec.lade.ui.ReportViolationTest.media;
import static com.elnotec.lade.ui.ReportViolationTest.queued;
import static com.elnotec.lade.ui.ReportViolationTest.sentCenter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 16: the offline list of stored records, a stored form's display, and the sync. */
public class OfflineTest extends AppHarness {

    /**
     * Builds one stored answer; its question text is a fixed prefix followed by the question ID,
     * and its answer text is the given string.
     */
    static FormAnswersAndQuestions answer(String question, String option, String text) {
        FormAnswersAndQuestions a = new FormAnswersAndQuestions();
        a.QuestionID = question;
        a.AnswerID = option;
        a.QuestionDesc = "س" + question;
        a.AnswerDesc = text;
        return a;
    }

    /** A form and a violation with a photo and a video, stored as the fixed observer's screens store them offline. */
    static void storeObserverRecords(Context c) {
        DatabaseHelper db = new DatabaseHelper(c);
        // One form for centre "1011" and observation "1" with two answers; its last argument is
        // the title the display screen shows.
        db.insertForm("1011", "1", "ملاحظة", new ArrayList<>(Arrays.asList(answer("11", "1", "نعم"), answer("12", "3", "تأخر"))),
                pref("userID"), "افتتاح");
        // The violation's list title is built from its centre-name and violation-name arguments
        // joined by "-", and its district name becomes the section's title.
        db.insertViolationRecord(pref("districtID"), "2", "تعليق مخزن", "33.9", "35.5",
                new ArrayList<>(Arrays.asList(media(c, ViolationMediaType.Photo), media(c, ViolationMediaType.Video))),
                pref("userID"), pref("stationID"), "1011", pref("stationName"), "قلم رقم 1", "ترهيب الناخبين", pref("districtName"));
    }

    static OfflineList openList(MainMenu menu) {
        return open(menu, R.id.offlineMenuTextView, OfflineList.class);
    }

    @Test
    public void listShowsTheStoredRecordsAndATappedFormIsDisplayed() {
        MainMenu menu = logIn(FIXED, FIXED_PW);
        storeObserverRecords(menu);
        OfflineList list = openList(menu);
        RecyclerView sections = list.findViewById(R.id.offLineLists);
        // Both records share the observer's district, so there is one section; each tab label ends
        // in " - " followed by the number of records of that kind.
        assertEquals(1, sections.getAdapter().getItemCount());
        View section = row(sections, 0);
        assertEquals(pref("districtName"), text(section, R.id.titleTextView));
        assertEquals(list.getString(R.string.violations_tab) + " - 1", text(section, R.id.violationsTab));
        assertEquals(list.getString(R.string.reports_tab) + " - 1", text(section, R.id.formsTab));
        View violation = row(section.findViewById(R.id.violationsRecyclerView), 0);
        assertEquals("قلم رقم 1-ترهيب الناخبين", text(violation, R.id.itemTitleTextView));
        assertEquals("تعليق مخزن", text(violation, R.id.itemDescriptionTextView));

        // The forms' list becomes visible only after its tab is tapped.
        section.findViewById(R.id.formsTab).performClick();
        RecyclerView forms = section.findViewById(R.id.reportsRecyclerView);
        assertEquals(View.VISIBLE, forms.getVisibility());
        row(forms, 0).performClick();
        OfflineFormDisplay display = next(list, OfflineFormDisplay.class);
        assertEquals("افتتاح", text(display, R.id.pageTitleTextView));
        TextView details = display.findViewById(R.id.detailsEditTextView);
        assertEquals("ملاحظة", details.getText().toString());
        // A displayed stored form is read-only.
        assertFalse(details.isEnabled());
        // The two stored answers give two question rows.
        assertEquals(2, ((RecyclerView) display.findViewById(R.id.operationFormRecyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void syncSendsFormsAndViolationsThenDeletesTheLocalRows() throws Exception {
        MainMenu menu = logIn(FIXED, FIXED_PW);
        int before = historyCount();
        storeObserverRecords(menu);
        OfflineList list = openList(menu);
        // queued captures the requests sent to SYNC_API while the click runs, so their retry
        // policy can be checked at the end.
        List<Request<?>> sync = queued(Constants.SYNC_API, () -> list.findViewById(R.id.syncData).performClick());
        assertEquals(list.getString(R.string.uploading), ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.syncData).performClick(); // a second tap does not send twice
        assertEquals(list.getString(R.string.alreadyUploading), ShadowToast.getTextOfLatestToast());
        // The list finishes once the sync has completed.
        waitFor(list::isFinishing);
        DatabaseHelper db = new DatabaseHelper(list);
        assertTrue(db.getStoredForms(pref("userID")).isEmpty());
        assertTrue(db.getStoredOfflineViolations(pref("userID")).isEmpty());
        // One form and one violation were synced, so the history grows by two; sentCenter confirms
        // the centre name travelled with the violation.
        assertEquals(before + 2, historyCount());
        assertEquals("قلم رقم 1", sentCenter("تعليق مخزن"));
        // a sync that times out each time is sent once and retried 5 times, then fails
        assertEquals(6, attemptsWhenTimingOut(sync.get(0).getRetryPolicy()));
    }

    @Test
    public void aCitizensViolationsAreGroupedByDistrictAndSyncUploadsTheirMedia() {
        MainMenu menu = signUpCitizen();
        DatabaseHelper db = new DatabaseHelper(menu);
        // Two violations in different districts, "1" and "3"; only the first carries media (a
        // photo and a video).
        db.insertViolationRecord("1", "1", "في بيروت", "", "", new ArrayList<>(Arrays.asList(media(menu, ViolationMediaType.Photo),
                media(menu, ViolationMediaType.Video))), pref("userID"), "", "", "", "", "شراء أصوات", "بيروت الأولى");
        db.insertViolationRecord("3", "2", "في طرابلس", "", "", new ArrayList<>(), pref("userID"), "", "", "", "", "ترهيب الناخبين", "الشمال الأولى");
        OfflineList list = openList(menu);
        RecyclerView sections = list.findViewById(R.id.offLineLists);
        // One section per district gives two; a citizen's sections hide the tabs container.
        assertEquals(2, sections.getAdapter().getItemCount());
        assertEquals(View.GONE, row(sections, 0).findViewById(R.id.tabsContainer).getVisibility());
        // each section's row, with or without media, bound again to the record with media shows its media
        ArrayList<OfflineViolationRecord> withMedia = db.getStoredOfflineViolations(pref("userID"));
        // Only the first record has media, so it alone stays in the list.
        withMedia.removeIf(r -> r.MediaList.isEmpty());
        for (int i = 0; i < 2; i++) {
            RecyclerView violations = row(sections, i).findViewById(R.id.violationsRecyclerView);
            ((ObserverOfflineViolations) violations.getAdapter()).setData(withMedia);
            assertEquals(View.VISIBLE, row(violations, 0).findViewById(R.id.mediaRecyclerView).getVisibility());
        }

        list.findViewById(R.id.syncData).performClick();
        waitFor(list::isFinishing);
        // The history maps each comment to its media count: 2 for the first record and 0 for the
        // second, so both records, with and without media, were uploaded.
        Map<String, Integer> history = historyMedia(menu);
        assertEquals(2, history.size());
        assertEquals(2, (int) history.get("في بيروت"));
        assertEquals(0, (int) history.get("في طرابلس"));
    }

    @Test
    public void nestedOfflineItemRowsShowTheirStrings() {
        RecyclerView items = new RecyclerView(RuntimeEnvironment.getApplication());
        items.setLayoutManager(new LinearLayoutManager(items.getContext()));
        // The adapter is built outside any activity; the second constructor argument is passed as
        // it stands.
        CitizenOfflineListRecyclerviewItemsAdapter adapter = new CitizenOfflineListRecyclerviewItemsAdapter(items.getContext(), 1);
        items.setAdapter(adapter);
        adapter.setData(new ArrayList<>(Arrays.asList("شراء أصوات", "ترهيب الناخبين")));
        // A RecyclerView with no parent binds no rows until it is measured and laid out, so exact
        // sizes force both rows to bind before the lookup.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 2000);
        assertEquals("ترهيب الناخبين", text(items.findViewHolderForAdapterPosition(1).itemView, R.id.violationDescription));
    }
}
