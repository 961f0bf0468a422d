/*
 * Calls DatabaseHelper directly on the Robolectric application and covers forms with their
 * answers, violations with their media, cached observation forms and questions, an upgrade from a
 * version 1 file, and station storage. The tests store rows under different user ID strings to
 * check that each user's data stays apart, and that deleteSynchedData removes only the given
 * user's rows. Station storage ends with a "db" local broadcast, so those tests run it through
 * storing() and read only after the broadcast arrives.
 */
package com.elnotec.lade.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnotec.lade.AppHarness;
import com.elnotec.lade.data.utils.data.db.DatabaseHelper;
import com.elnotec.lade.data.utils.data.enums.ViolationMediaType;
import com.elnotec.lade.data.utils.data.models.FormAnswersAndQuestions;
import com.elnotec.lade.data.utils.data.models.ObservationModel;
import com.elnotec.lade.data.utils.data.models.ObservationQuestionOptionsModel;
import com.elnotec.lade.data.utils.data.models.ObservationQuestionsModel;
import com.elnotec.lade.data.utils.data.models.OfflineForm;
import com.elnotec.lade.data.utils.data.models.OfflineViolationRecord;
import com.elnotec.lade.data.utils.data.models.Stations;
import com.elnotec.lade.data.utils.data.models.ViolationMediaPointers;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The offline round trips of DatabaseHelper that the screens reach only with several users or records. */
public class DatabaseTest extends AppHarness {
    private Context context;
    private DatabaseHelper db;

    /**
     * Runs before each test and opens a new helper on that test's application.
     */
    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(context);
    }

    /**
     * Reads the varargs in pairs, question ID then answer ID; answers("11","1","12","3") gives the
     * two entries 11→1 and 12→3. An odd count throws ArrayIndexOutOfBoundsException on the last
     * pair.
     */
    private static ArrayList<FormAnswersAndQuestions> answers(String... questionAndAnswer) {
        ArrayList<FormAnswersAndQuestions> out = new ArrayList<>();
        for (int i = 0; i < questionAndAnswer.length; i += 2) {
            FormAnswersAndQuestions a = new FormAnswersAndQuestions();
            a.QuestionID = questionAndAnswer[i];
            a.AnswerID = questionAndAnswer[i + 1];
            out.add(a);
        }
        return out;
    }

    /**
     * Flattens a form's answers into question=answer strings such as 11=1, so one assertEquals
     * checks both order and values.
     */
    private static List<String> answerIDs(OfflineForm f) {
        return f.OptionsList.stream().map(o -> o.QuestionID + "=" + o.AnswerID).collect(Collectors.toList());
    }

    private static ViolationMediaPointers media(String path, ViolationMediaType type) {
        ViolationMediaPointers m = new ViolationMediaPointers();
        m.MediaPath = path;
        m.MediaType = type;
        return m;
    }

    /**
     * Only the user, comments and media vary. The other positional arguments are fixed, and the
     * violation test reads some of them back: the second argument, 2, as ViolationID, and 1011 and
     * قلم 1 as centre ID and name.
     */
    private void violation(String user, String comments, ViolationMediaPointers... media) {
        db.insertViolationRecord("1", "2", comments, "33.9", "35.5", new ArrayList<>(Arrays.asList(media)), user,
                "101", "1011", "مدرسة", "قلم 1", "ترهيب", "بيروت");
    }

    @Test
    public void eachFormKeepsItsOwnAnswersPerUserAndSyncedFormsLeaveNoAnswersBehind() {
        // Three forms, two for user 1 and one for user 2. User 2's form reuses question IDs 11 and
        // 12 with other answers, so answers filed under the wrong form would show in the lists.
        db.insertForm("1011", "1", "أ", answers("11", "1", "12", "3"), "1", "افتتاح");
        db.insertForm("1012", "2", "ب", answers("21", "2"), "1", "سير");
        db.insertForm("2011", "1", "ج", answers("11", "2", "12", "1"), "2", "افتتاح");
        // The test expects user 1's two forms in insertion order, each with only its own answers.
        List<OfflineForm> mine = db.getStoredForms("1");
        assertEquals(2, mine.size());
        assertEquals(Arrays.asList("11=1", "12=3"), answerIDs(mine.get(0)));
        assertEquals("1012", mine.get(1).FormStationID);
        assertEquals(Arrays.asList("21=2"), answerIDs(mine.get(1)));

        // Deleting user 1's synced data must remove both the forms and their answers, and must
        // leave user 2's form and answers as they were.
        db.deleteSynchedData("1");
        assertTrue(db.getStoredForms("1").isEmpty());
        assertEquals(Arrays.asList("11=2", "12=1"), answerIDs(db.getStoredForms("2").get(0)));
        // A form stored after the delete must come back with only 31=1; answers left over from the
        // deleted forms would show up here.
        db.insertForm("1011", "3", "د", answers("31", "1"), "1", "الفرز");
        assertEquals(Arrays.asList("31=1"), answerIDs(db.getStoredForms("1").get(0)));
    }

    @Test
    public void eachViolationKeepsItsOwnMediaWithTheirTypesUntilSynced() {
        // Two violations for user 1, one with a photo and a video and one with no media, plus one
        // violation for user 2 with a photo.
        violation("1", "أولى", media("/a.jpg", ViolationMediaType.Photo), media("/b.mp4", ViolationMediaType.Video));
        violation("1", "ثانية");
        violation("2", "لغيري", media("/c.jpg", ViolationMediaType.Photo));
        List<OfflineViolationRecord> mine = db.getStoredOfflineViolations("1");
        assertEquals(2, mine.size());
        OfflineViolationRecord first = mine.get(0);
        assertEquals("2", first.ViolationID);
        assertEquals("1011", first.CenterID);
        assertEquals("قلم 1", first.CenterName);
        // Each media item keeps its path and type, and the type reads back as a number: Photo as 1
        // and Video as 2.
        assertEquals(Arrays.asList("/a.jpg:1", "/b.mp4:2"),
                first.MediaList.stream().map(m -> m.Link + ":" + m.Type).collect(Collectors.toList()));
        // The second violation has no media, so the first one's media must not be attached to it.
        assertTrue(mine.get(1).MediaList.isEmpty());

        db.deleteSynchedData("1");
        assertTrue(db.getStoredOfflineViolations("1").isEmpty());
        // User 2's violation still has its single photo after user 1's data is deleted.
        assertEquals(1, db.getStoredOfflineViolations("2").get(0).MediaList.size());
    }

    @Test
    public void cachedFormsAndQuestionsAreUpdatedInPlaceAndKeptPerForm() {
        ObservationModel form = new ObservationModel();
        form.ObservationID = "1";
        form.ObservationTitle = "قديم";
        // Saving the same ObservationID twice with a changed title must update the row, not add a
        // second one: the test expects one row with the new title.
        db.saveObservationItems(new ArrayList<>(Arrays.asList(form)));
        form.ObservationTitle = "جديد";
        db.saveObservationItems(new ArrayList<>(Arrays.asList(form)));
        assertEquals(1, db.getStoredObservation().size());
        assertEquals("جديد", db.getStoredObservation().get(0).ObservationTitle);

        // The same questions for form 1 are saved twice and must not be duplicated. Form 2's
        // questions must stay under form 2.
        db.saveQuestions(questions("11", "1", "999999999999"), "1");
        db.saveQuestions(questions("11", "1", "999999999999"), "1");
        db.saveQuestions(questions("21", "1", "2", "999999999999"), "2");
        List<ObservationQuestionsModel> stored = db.getStoredQuestionsAndOptions("1");
        assertEquals(1, stored.size());
        // The options come back in the order they were saved.
        assertEquals(Arrays.asList("1", "999999999999"),
                stored.get(0).ObservationQuestionsOptions.stream().map(o -> o.OptionID).collect(Collectors.toList()));
        assertEquals("21", db.getStoredQuestionsAndOptions("2").get(0).ObservationQuestionID);
    }

    /**
     * Builds a one-question list whose question and option descriptions are derived from their
     * IDs.
     */
    private static ArrayList<ObservationQuestionsModel> questions(String id, String... options) {
        ObservationQuestionsModel q = new ObservationQuestionsModel();
        q.ObservationQuestionID = id;
        q.ObservationQuestionDesc = "س" + id;
        q.ObservationQuestionsOptions = new ArrayList<>();
        for (String o : options) {
            ObservationQuestionOptionsModel m = new ObservationQuestionOptionsModel();
            m.OptionID = o;
            m.OptionDesc = "خ" + o;
            q.ObservationQuestionsOptions.add(m);
        }
        return new ArrayList<>(Arrays.asList(q));
    }

    @Test
    public void aVersionOneDatabaseIsUpgradedKeepingItsUnsyncedForms() {
        // Builds the old schema by hand in the file LadeDB: the version 1 tables plus one unsynced
        // form for user 1. The test expects the helper's first read to open and upgrade this file.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("LadeDB"), null);
        old.execSQL("CREATE TABLE Questions(id TEXT , desc TEXT )");
        old.execSQL("CREATE TABLE Options(id TEXT , desc TEXT , questionID TEXT )");
        old.execSQL("CREATE TABLE offlineForm(distinctID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, StationID TEXT, observationID TEXT, details TEXT, userID TEXT, formName TEXT )");
        old.execSQL("CREATE TABLE offlineFormAnswers(distinctID INTEGER, formQuestionID TEXT, formQuestionDesc TEXT, formAnswerID TEXT, formAnswerDesc TEXT, userID TEXT )");
        old.execSQL("INSERT INTO offlineForm(StationID, observationID, details, userID, formName) VALUES ('1011', '1', 'قديم', '1', 'افتتاح')");
        // setVersion writes the user_version that SQLiteOpenHelper compares with its own version
        // to decide whether onUpgrade runs.
        old.setVersion(1);
        old.close();

        // After the upgrade, the form stored before it must still be readable, and saveQuestions
        // must work on the new tables.
        assertEquals("قديم", db.getStoredForms("1").get(0).FormDetails);
        db.saveQuestions(questions("11", "1", "999999999999"), "1");
        assertEquals(1, db.getStoredQuestionsAndOptions("1").size());
    }

    private static final String STATION = "[{\"StationID\":\"201\",\"StationName\":\"المصيطبة\",\"DistrictName\":\"بيروت الثانية\","
            + "\"CentersList\":[{\"CenterID\":\"2011\",\"CenterName\":\"قلم 1\"}]}]";

    /** Stores the stations as getLocations does and waits for the "db" broadcast that ends the storing. */
    private void storeStations(String user) {
        // Gson parses the JSON into the same list of Stations that the app stores. The "db"
        // broadcast marks the end of storing, so any read happens after it.
        storing(() -> db.storeStations(new Gson().fromJson(STATION, new TypeToken<ArrayList<Stations>>() {}.getType()), user));
    }

    @Test
    public void aStationIsReadWithItsNameAndCentresAndListedForEveryUserWhoSyncsIt() {
        // The same station is stored once for each user and must be listed for both, each time
        // with its name and centre.
        storeStations("1");
        storeStations("2");
        for (String user : new String[]{"1", "2"}) {
            List<Stations> mine = db.getStoredStationsAadCenters(user);
            // The user ID is the assertion message, so a failure names the user it happened for.
            assertEquals(user, 1, mine.size());
            assertEquals("المصيطبة", mine.get(0).StationName);
            assertEquals("قلم 1", mine.get(0).CentersList.get(0).CenterName);
        }
    }

    @Test
    public void storingStationsLeavesTheDatabaseOpenForAScreenReadingIt() {
        // This handle is opened before storing; if storeStations closed the database it returned,
        // the query below would fail.
        SQLiteDatabase reading = db.getReadableDatabase();
        storeStations("1");
        assertEquals(1, reading.rawQuery("SELECT * FROM stations", null).getCount());
    }
}
