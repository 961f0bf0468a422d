/*
 * Checks the history screen, which groups the user's violation reports and observation forms into
 * one section per district, against the server's getHistory answer and against RequestParser
 * directly. sent rebuilds the expected grouping from the same answer, which lets the tests predict
 * the section order and the per-district counts. The citizen test covers a section without tabs
 * and rebinding a report row to one with media; the observer test covers the two tabs and
 * switching between them. The last test feeds the parser JSON with fields left out.
 */
package com.elnotec.lade.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.models.HistorySection;
import com.elnotec.lade.global.RequestParser;
import com.elnotec.lade.ui.activities.History;
import com.elnotec.lade.ui.activities.MainMenu;
import com.elnotec.lade.ui.adapters.MobileObserverHistoryReportItemAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HistoryTest extends MenuHarness {

    /**
     * Expected tab caption: the label string, a spaced dash, then the count, so a count of 3 gives
     * the label followed by " - 3".
     */
    static String tab(History screen, int label, int count) {
        return screen.getString(label) + " - " + count;
    }

    /** The districts of the user's history as the server sends it, each with its count of the given kind. */
    static Map<String, Integer> sent(String kind) throws Exception {
        // LinkedHashMap keeps districts in first-seen order, violations before observations; the
        // observer test relies on this matching the section order on screen.
        Map<String, Integer> out = new LinkedHashMap<>();
        JSONObject data = postAsUser("getHistory").getJSONObject("data");
        for (String k : new String[]{"violations", "observations"})
            for (int i = 0; i < data.getJSONArray(k).length(); i++)
                out.merge(data.getJSONArray(k).getJSONObject(i).getString("District"), k.equals(kind) ? 1 : 0, Integer::sum);
        return out;
    }

    @Test
    public void citizensReportsAreGroupedByDistrict() throws Exception {
        MainMenu menu = signUpCitizen();
        // Three reports in districts 1, 3 and 1, so once grouped one district has two reports and
        // the other has one; each post must answer 200.
        for (String district : new String[]{"1", "3", "1"})
            assertEquals(200, postAsUser("reportViolation", "violationID", "2", "locationID", district, "comments", "c" + district).getInt("statusCode"));
        History screen = open(menu, R.id.historyRelativeLayout, History.class);
        RecyclerView sections = rows(screen, R.id.mobileObserverHistory, 2);
        // Read after the posts, so the section titles can be compared with the District values
        // exactly as the server returns them.
        JSONArray reports = postAsUser("getHistory").getJSONObject("data").getJSONArray("violations");
        View first = row(sections, 0), second = row(sections, 1);
        assertEquals(reports.getJSONObject(0).getString("District"), text(first, R.id.titleTextView));
        assertEquals(reports.getJSONObject(1).getString("District"), text(second, R.id.titleTextView));
        assertEquals(2, ((RecyclerView) first.findViewById(R.id.violationsRecyclerView)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) second.findViewById(R.id.violationsRecyclerView)).getAdapter().getItemCount());
        // A citizen has no forms, so the tab bar is hidden and the reports list is shown directly.
        assertEquals(View.GONE, first.findViewById(R.id.tabsContainer).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.violationsRecyclerView).getVisibility());
        // a report row without media bound again to a report with media shows its media
        RecyclerView items = first.findViewById(R.id.violationsRecyclerView);
        // The report was posted without media, so its media list starts hidden.
        assertEquals(View.GONE, row(items, 0).findViewById(R.id.mediaRecyclerView).getVisibility());
        // Adds one media entry to that report's JSON, parses it, and gives the first section's
        // reports to the existing adapter, so the row that had no media is rebound.
        JSONObject withMedia = reports.getJSONObject(0).put("HistoryMedia", new JSONArray("[{ID:'m',Link:'x',Type:'1'}]"));
        ((MobileObserverHistoryReportItemAdapter) items.getAdapter()).setData((ArrayList) RequestParser.parseHistoryReport(null,
                new JSONObject().put("violations", new JSONArray().put(withMedia))).get(0).ReportsList);
        // After settling, the same row must now show its media list.
        ObserveTest.settle();
        assertEquals(View.VISIBLE, row(items, 0).findViewById(R.id.mediaRecyclerView).getVisibility());
        assertEquals("Rana Test", text(screen, R.id.observerName));
        // The reporting status must mention the three reports posted above.
        assertTrue(text(screen, R.id.observerReportingStatus).contains("3"));
    }

    @Test
    public void observersFormsAndReportsShareTheirDistrictsSectionWithTabs() throws Exception {
        MainMenu menu = logIn("mobile@lade.example", "mobile123");
        // One observation form with two answers and one violation are posted, and each must answer
        // 200, before the history is read.
        JSONObject answer = new JSONObject("{observationID:'1',stationID:'2021',comments:'ok',answers:[{questionID:'11',answerID:'1'},{questionID:'12',answerID:'2'}]}");
        assertEquals(200, postAsUser("answerQuestion", answer).getInt("statusCode"));
        assertEquals(200, postAsUser("reportViolation", "violationID", "1", "locationID", "201", "centerID", "2011", "comments", "v").getInt("statusCode"));
        String district = postAsUser("getProfileInfo").getJSONObject("data").getJSONObject("district").getString("district");
        // forms and reports have the same keys in the same order, because sent walks both kinds;
        // forms supplies the section count and the section order.
        Map<String, Integer> forms = sent("observations"), reports = sent("violations");

        History screen = open(menu, R.id.historyRelativeLayout, History.class);
        RecyclerView sections = rows(screen, R.id.mobileObserverHistory, forms.size());
        // The user's own district is located by its position in insertion order, which must equal
        // its section's position on screen.
        View section = row(sections, new ArrayList<>(forms.keySet()).indexOf(district));
        assertEquals(district, text(section, R.id.titleTextView));
        assertEquals(tab(screen, R.string.violations_tab, reports.get(district)), text(section, R.id.violationsTab));
        assertEquals(tab(screen, R.string.reports_tab, forms.get(district)), text(section, R.id.formsTab));
        RecyclerView formList = section.findViewById(R.id.reportsRecyclerView);
        assertEquals((int) forms.get(district), formList.getAdapter().getItemCount());
        // The forms list starts hidden; tapping the forms tab shows it and hides the violations
        // list.
        assertEquals(View.GONE, formList.getVisibility());
        section.findViewById(R.id.formsTab).performClick();
        assertEquals(View.VISIBLE, formList.getVisibility());
        assertEquals(View.GONE, section.findViewById(R.id.violationsRecyclerView).getVisibility());
    }

    /** Shapes the stand-in never sends: no lists, no media, no answers, media without a type, no district. */
    @Test
    public void historyParserFillsWhatTheServerLeavesOut() throws Exception {
        // An object with neither violations nor observations gives no sections at all.
        assertTrue(RequestParser.parseHistoryReport(null, new JSONObject("{}")).isEmpty());
        // Violation 1 has no District and its media has no Type; violation 2 and observation 3
        // share district A.
        List<HistorySection> sections = RequestParser.parseHistoryReport(null, new JSONObject(
                "{violations:[{ID:'1',HistoryMedia:[{ID:'m',Link:'x'}]},{ID:'2',District:'A'}],observations:[{ID:'3',District:'A'}]}"));
        // A missing District becomes the empty string and forms its own section, placed here
        // before A.
        assertEquals(2, sections.size());
        assertEquals("", sections.get(0).SectionDistrict);
        assertTrue(sections.get(0).ObservationsList.isEmpty());
        // Media without a Type is read as type 1.
        assertEquals("1", sections.get(0).ReportsList.get(0).HistoryMedia.get(0).Type);
        assertEquals("A", sections.get(1).SectionDistrict);
        // A missing HistoryMedia or answers list is parsed as an empty list, not null.
        assertTrue(sections.get(1).ReportsList.get(0).HistoryMedia.isEmpty());
        assertTrue(sections.get(1).ObservationsList.get(0).AnswersList.isEmpty());
    }
}
