/*
 * Feeds RequestParser JSON in the shapes the server answers with and checks what it produces.
 * parseGetViolations stores violation types, districts and stations in the database, and the
 * stations go under the user ID held in the preferences. parseObservationQuestions returns
 * question models with their options. The setup writes user 7, so stored stations can be checked
 * under user 7 and are expected to be missing under user 8.
 */
package com.elnotec.lade.global;

import android.content.Context;

import com.elnotec.lade.AppHarness;
import com.elnotec.lade.data.utils.data.db.DatabaseHelper;
import com.elnotec.lade.data.utils.data.models.Centers;
import com.elnotec.lade.data.utils.data.models.ObservationQuestionOptionsModel;
import com.elnotec.lade.data.utils.data.models.ObservationQuestionsModel;
import com.elnotec.lade.data.utils.data.models.Stations;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

/** RequestParser on the shapes the server sends for the observation and violation screens. */
public class RequestParserTest extends AppHarness {
    private Context context;

    @Before
    public void signedIn() {
        context = RuntimeEnvironment.getApplication();
        GlobalDataSingleton.initialize(context);
        // commit() writes the user ID synchronously, so it is in place before the parser reads it.
        prefs().edit().putString("userID", "7").commit();
    }

    /** Parses getLocations' data and waits for the "db" broadcast that ends the stations' storing. */
    private DatabaseHelper parseLocations(String data) throws Exception {
        // The JSON is parsed outside the lambda because JSONException is checked and a Runnable
        // cannot throw it.
        JSONObject locations = new JSONObject(data);
        storing(() -> RequestParser.parseGetViolations(context, locations));
        // A new helper reads back what the parser stored.
        return new DatabaseHelper(context);
    }

    /**
     * Joins the centres as ID:name pairs, for example 2011:قلم 1,2012:قلم 2.
     */
    private static String centres(Stations s) {
        return s.CentersList.stream().map(c -> c.CenterID + ":" + c.CenterName).collect(Collectors.joining(","));
    }

    @Test
    public void locationsStoreTypesDistrictsAndTheUsersStationsWithTheirCentres() throws Exception {
        // as getLocations answers
        String cs = "[{\"CenterID\":\"2011\",\"CenterName\":\"قلم 1\",\"StationID\":\"201\"},{\"CenterID\":\"2012\",\"CenterName\":\"قلم 2\",\"StationID\":\"201\"}]";
        // Here the centres also repeat their StationID, as in getLocations' answer. The test
        // expects both centres stored in order under station 201, together with the violation
        // types and the district.
        DatabaseHelper db = parseLocations("{\"violations\":[{\"ViolationID\":\"1\",\"ViolationDesc\":\"شراء أصوات\"},{\"ViolationID\":\"2\",\"ViolationDesc\":\"ترهيب\"}],"
                + "\"districts\":[{\"DistrictID\":\"2\",\"DistrictDesc\":\"بيروت الثانية\"}],"
                + "\"stations\":[{\"StationID\":\"201\",\"StationName\":\"المصيطبة\",\"DistrictName\":\"بيروت الثانية\",\"CentersList\":" + cs + "}]}");
        // Index 1 is the second violation type in the array, so this also checks that the array's
        // order is kept.
        assertEquals("ترهيب", db.getStoredViolations().get(1).ViolationDesc);
        assertEquals("بيروت الثانية", db.getStoredDistricts().get(0).DistrictDesc);
        List<Stations> stations = db.getStoredStationsAadCenters("7");
        assertEquals(1, stations.size());
        assertEquals("المصيطبة", stations.get(0).StationName);
        assertEquals("بيروت الثانية", stations.get(0).DistrictName);
        assertEquals("2011:قلم 1,2012:قلم 2", centres(stations.get(0)));
        // User 8 gets nothing, because the stations went to user 7 from the preferences.
        assertEquals(0, db.getStoredStationsAadCenters("8").size());
    }

    @Test
    public void stationsUnderTheirPlainNamesAreStoredToo() throws Exception {
        // These centres carry only an ID and a name, yet must still be stored under their station
        // and read back by its ID 101.
        DatabaseHelper db = parseLocations("{\"stations\":[{\"StationID\":\"101\",\"StationName\":\"الأشرفية\",\"DistrictName\":\"بيروت الأولى\","
                + "\"CentersList\":[{\"CenterID\":\"1011\",\"CenterName\":\"قلم 1\"}]}]}");
        Stations s = db.getSpecificStation("101");
        assertEquals("الأشرفية", s.StationName);
        assertEquals("1011:قلم 1", centres(s));
    }

    @Test
    public void locationsWithoutStationsStillSignalTheEnd() throws Exception {
        // ObserveElections and ReportViolation close their progress dialog on this broadcast
        assertEquals(0, parseLocations("{\"violations\":[],\"districts\":[]}").getStoredStationsAadCenters("7").size());
    }

    @Test
    public void everyQuestionEndsWithExactlyOneNotAnsweredOption() throws Exception {
        // Three questions: one whose options lack 999999999999, one that lists it first, and one
        // with no options key at all.
        List<ObservationQuestionsModel> questions = RequestParser.parseObservationQuestions(context, new JSONArray(
                "[{\"ObservationQuestionID\":\"11\",\"ObservationQuestionDesc\":\"س\",\"ObservationQuestionOptions\":[{\"OptionID\":\"1\",\"OptionDesc\":\"نعم\"},{\"OptionID\":\"2\",\"OptionDesc\":\"لا\"}]},"
                        + "{\"ObservationQuestionID\":\"12\",\"ObservationQuestionOptions\":[{\"OptionID\":\"999999999999\",\"OptionDesc\":\"اختر\"},{\"OptionID\":\"3\",\"OptionDesc\":\"ربما\"}]},"
                        + "{\"ObservationQuestionID\":\"13\"}]"));
        assertEquals(3, questions.size());
        assertEquals("س", questions.get(0).ObservationQuestionDesc);
        // The option 999999999999 is appended when it is missing.
        assertEquals(Arrays.asList("1", "2", "999999999999"), ids(questions.get(0)));
        // When the server sends the option first, it is moved to the end, and it still appears
        // only once.
        assertEquals(Arrays.asList("3", "999999999999"), ids(questions.get(1)));
        // A question sent without options ends up with this option alone.
        assertEquals(Arrays.asList("999999999999"), ids(questions.get(2)));
    }

    private static List<String> ids(ObservationQuestionsModel q) {
        return q.ObservationQuestionsOptions.stream().map(o -> o.OptionID).collect(Collectors.toList());
    }
}
