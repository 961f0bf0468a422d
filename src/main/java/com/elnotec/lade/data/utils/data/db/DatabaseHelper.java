/*
 * Keeps an on-device SQLite store with two kinds of data. The first is reference lists cached from
 * a server: observation forms with their questions and options, violation types, districts, and
 * stations with their centers. The second is records made offline: filled forms with their
 * answers, and violation reports with media paths, each stamped with a userID so they can be read
 * back and deleted per user. None of the cache tables declare a key, so every save method looks a
 * row up by its id columns first, then updates the match or inserts a new row. Offline records are
 * written parent first; the parent's autoincrement id is read back as the newest row and copied
 * into each child row. Many methods close the helper's database when done, and the next
 * getReadableDatabase or getWritableDatabase call opens it again.
 */
package com.elnotec.lade.data.utils.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.elnotec.lade.data.utils.data.enums.ViolationMediaType;
import com.elnotec.lade.data.utils.data.models.Centers;
import com.elnotec.lade.data.utils.data.models.DistrictModel;
import com.elnotec.lade.data.utils.data.models.FormAnswersAndQuestions;
import com.elnotec.lade.data.utils.data.models.HistoryMedia;
import com.elnotec.lade.data.utils.data.models.ObservationModel;
import com.elnotec.lade.data.utils.data.models.ObservationQuestionOptionsModel;
import com.elnotec.lade.data.utils.data.models.ObservationQuestionsModel;
import com.elnotec.lade.data.utils.data.models.OfflineForm;
import com.elnotec.lade.data.utils.data.models.OfflineFormOptions;
import com.elnotec.lade.data.utils.data.models.OfflineViolationRecord;
import com.elnotec.lade.data.utils.data.models.Stations;
import com.elnotec.lade.data.utils.data.models.ViolationMediaPointers;
import com.elnotec.lade.data.utils.data.models.ViolationsModel;
import com.elnotec.lade.global.Constants;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Context kept for LocalBroadcastManager in storeStationCenters, which sends the "db"
     * broadcast from a background thread once stations and centers have been written.
     */
    Context mCTX;

    public DatabaseHelper(Context context) {
        // Database name "LadeDB", schema version 2. Raising the version is what triggers
        // onUpgrade.
        super(context, "LadeDB", null, Constants.dbVersion);
        mCTX = context;
    }

    /**
     * Runs only when no database file exists yet, so a fresh install gets the observationID column
     * on Questions here and never needs the ALTER in onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order (id, title, color) matches the positions 0, 1 and 2 that
        // getStoredObservation reads back. Without a declared key, one row per id holds only
        // because saveObservationItems looks up before it inserts.
        db.execSQL("CREATE TABLE Observations(id TEXT , title TEXT, color TEXT )");
        // observationID: each form's questions are cached apart, so an offline form shows only its own
        db.execSQL("CREATE TABLE Questions(id TEXT , desc TEXT , observationID TEXT )");
        // Options link to questions through questionID alone, with no observationID, so
        // getStoredQuestionsAndOptions lists every cached option whose question id matches,
        // whichever form saved it.
        db.execSQL("CREATE TABLE Options(id TEXT , desc TEXT , questionID TEXT )");


        // distinctID is the parent key: insertForm reads it back after the insert and copies it
        // into each offlineFormAnswers row. getStoredForms reads these six columns by position 0
        // to 5.
        db.execSQL("CREATE TABLE offlineForm(distinctID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "StationID TEXT, observationID TEXT, details TEXT, userID TEXT, formName TEXT )");
        // One row per answered question; distinctID ties it to its offlineForm row, and userID
        // lets getStoredForms filter the answers by user as well as the forms.
        db.execSQL("CREATE TABLE offlineFormAnswers(distinctID INTEGER, formQuestionID TEXT, " +
                "formQuestionDesc TEXT, formAnswerID TEXT, formAnswerDesc TEXT, userID TEXT )");

        db.execSQL("CREATE TABLE violations(id TEXT, desc TEXT )");
        db.execSQL("CREATE TABLE districts(id TEXT , districtDesc TEXT )");
        // userID is part of how storeStations finds an existing row, so the same station id can be
        // stored once for each user who synced it.
        db.execSQL("CREATE TABLE stations(id TEXT , stationDesc TEXT , stationDistrictDesc TEXT, userID TEXT )");
        // Centers hang off stationID only, with no user column, so every user whose station list
        // contains a station sees the same centers for it.
        db.execSQL("CREATE TABLE centers(id TEXT, centerDesc TEXT, stationID TEXT )");

        // The date column is filled by its default, because insertViolationRecord never puts it.
        // getStoredOfflineViolations reads the fourteen columns by position 0 to 13 and skips 6
        // (date) and 7 (userID).
        db.execSQL("CREATE TABLE violationTable(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, districtID TEXT, typeID TEXT, comments TEXT, lat TEXT, lng TEXT, date DATETIME DEFAULT CURRENT_TIMESTAMP, userID TEXT, stationID TEXT, StationName TEXT, centerID TEXT, centerName TEXT, violationName TEXT, districtName TEXT )");
        // violationRecordID holds the violationTable.id of the parent report. violationMediaType
        // holds "photo" or "video" as written by insertViolationRecord.
        db.execSQL("CREATE TABLE violationMedia(violationMediaPAth TEXT, violationRecordID INTEGER, violationMediaType TEXT, userID TEXT )");
    }

    /**
     * The column is appended after id and desc, so reads of positions 0 and 1 keep working.
     * Question rows cached before the upgrade get a null observationID and match no
     * "observationID=?" lookup. They drop out of the lists, and the next saveQuestions for that
     * form inserts fresh rows beside them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // version 2 keys the cached questions by their form; the other tables (and unsynced records) stay
        if (oldVersion < 2) sqLiteDatabase.execSQL("ALTER TABLE Questions ADD COLUMN observationID TEXT");
    }


    /**
     * Upserts each observation by id: a match has its title and color replaced, otherwise a row is
     * inserted. If the list repeats an id, the second lookup finds the first item's insert and
     * updates it, so one row ends up with the later item's values.
     */
    public void saveObservationItems(ArrayList<ObservationModel> ObservationItems) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor res = null;
        String queryStatement;
        for (int i = 0; i < ObservationItems.size(); ++i) {
            // The previous item's lookup cursor is closed before the next query replaces the
            // reference.
            if (res != null) res.close();
            queryStatement = "SELECT * FROM Observations WHERE id=?";
            res = db.rawQuery(queryStatement, new String[]{String.valueOf(ObservationItems.get(i).ObservationID)});
            if (res != null && res.moveToFirst()) {
                queryStatement = "UPDATE Observations SET title =? , color=? WHERE id =?";
                db = getWritableDatabase();
                // The bound values follow the placeholders in order: title and color for SET, then
                // the id for WHERE.
                db.execSQL(queryStatement, new Object[]{String.valueOf(ObservationItems.get(i).ObservationTitle), String.valueOf(ObservationItems.get(i).ObservationItemColor), String.valueOf(ObservationItems.get(i).ObservationID)});
            } else {
                db = getWritableDatabase();
                ContentValues cv = new ContentValues();

                cv.put("id", ObservationItems.get(i).ObservationID);
                cv.put("title", ObservationItems.get(i).ObservationTitle);
                cv.put("color", ObservationItems.get(i).ObservationItemColor);

                db.insert("Observations", null, cv);
            }
        }
        // Each earlier cursor was closed as the next lookup began; the last one is closed here.
        // When the list was empty, res is null and the exception is absorbed by this catch.
        try {
            res.close();
        } catch (Exception e) {
        }
        // Closes the helper's database; callers that run next get it reopened by their own
        // get...Database call.
        db.close();
    }

    /**
     * Reads every cached observation in table order, mapping columns 0 to 2 onto id, title and
     * color. If the query fails, the error is logged and the items read so far are returned; an
     * empty table yields an empty list.
     */
    public ArrayList<ObservationModel> getStoredObservation() {
        SQLiteDatabase db;
        ArrayList<ObservationModel> ObservationItems = new ArrayList<>();
        Cursor res = null;
        try {
            db = getReadableDatabase();
            res = db.rawQuery("SELECT * FROM Observations", null);
            if (res.moveToFirst()) {
                do {
                    ObservationModel po = new ObservationModel();

                    po.ObservationID = res.getString(0);
                    po.ObservationTitle = res.getString(1);
                    po.ObservationItemColor = res.getString(2);

                    ObservationItems.add(po);
                } while (res.moveToNext());
            }
        } catch (Exception e) {
            Log.e("DB", "DB error at....", e);
            return ObservationItems;
        }
        try {
            res.close();
        } catch (Exception e) {
        }
        return ObservationItems;
    }

    /**
     * Questions are keyed by (observationID, id). Options are saved only after all questions, by passing the same
     * list on. Every question's ObservationQuestionsOptions must therefore be non-null.
     */
    public void saveQuestions(ArrayList<ObservationQuestionsModel> obssQuestions, String observationID) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor res = null;
        String queryStatement;
        for (int i = 0; i < obssQuestions.size(); ++i) {
            if (res != null) res.close();
            queryStatement = "SELECT * FROM Questions WHERE id=? AND observationID=?";
            // observationID is matched too, so a question id that appears under two forms is
            // stored as two rows, one per form.
            res = db.rawQuery(queryStatement, new String[]{String.valueOf(obssQuestions.get(i).ObservationQuestionID), String.valueOf(observationID)});
            if (res != null && res.moveToFirst()) {
                queryStatement = "UPDATE Questions SET desc =? WHERE id =? AND observationID=?";
                db = getWritableDatabase();
                db.execSQL(queryStatement, new Object[]{String.valueOf(obssQuestions.get(i).ObservationQuestionDesc), String.valueOf(obssQuestions.get(i).ObservationQuestionID), String.valueOf(observationID)});
            } else {
                db = getWritableDatabase();
                ContentValues cv = new ContentValues();

                cv.put("id", obssQuestions.get(i).ObservationQuestionID);
                cv.put("desc", obssQuestions.get(i).ObservationQuestionDesc);
                cv.put("observationID", observationID);

                db.insert("Questions", null, cv);
            }
        }
        try {
            res.close();
        } catch (Exception e) {
        }
        db.close();
        // Called after db.close(); saveQuestionsOptions asks the helper for the database again,
        // which reopens it.
        saveQuestionsOptions(obssQuestions);
    }

    /**
     * Walks each question's options and upserts them by the pair (questionID, id), so an option id
     * only has to be unique within its question. A question with an empty options list adds
     * nothing, and an empty question list leaves the table unchanged.
     */
    public void saveQuestionsOptions(ArrayList<ObservationQuestionsModel> obssOptions) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor res = null;
        String queryStatement;
        for (int i = 0; i < obssOptions.size(); ++i) {
            for (int o = 0; o < obssOptions.get(i).ObservationQuestionsOptions.size(); o++) {
                // Each option lookup closes the cursor of the one before, so at most one lookup
                // cursor is open at a time.
                if (res != null) res.close();
                queryStatement = "SELECT * FROM Options WHERE questionID=? AND id=?";
                res = db.rawQuery(queryStatement, new String[]{String.valueOf(obssOptions.get(i).ObservationQuestionID), String.valueOf(obssOptions.get(i).ObservationQuestionsOptions.get(o).OptionID)});
                if (res != null && res.moveToFirst()) {
                    queryStatement = "UPDATE Options SET desc=? WHERE questionID =? AND id=?";
                    db = getWritableDatabase();
                    db.execSQL(queryStatement, new Object[]{String.valueOf(obssOptions.get(i).ObservationQuestionsOptions.get(o).OptionDesc), String.valueOf(obssOptions.get(i).ObservationQuestionID), String.valueOf(obssOptions.get(i).ObservationQuestionsOptions.get(o).OptionID)});
                } else {
                    db = getWritableDatabase();
                    ContentValues cv = new ContentValues();

                    cv.put("id", obssOptions.get(i).ObservationQuestionsOptions.get(o).OptionID);
                    cv.put("desc", obssOptions.get(i).ObservationQuestionsOptions.get(o).OptionDesc);
                    cv.put("questionID", obssOptions.get(i).ObservationQuestionID);

                    db.insert("Options", null, cv);
                }
            }

        }
        try {
            res.close();
        } catch (Exception e) {
        }
        db.close();
    }

    /**
     * Builds one form's question list in two passes. First it reads all Questions rows with that
     * observationID, giving each an empty options list. Then it runs one Options query per
     * question. A failure in either pass is logged, and the questions gathered so far are
     * returned, possibly with some options missing.
     */
    public ArrayList<ObservationQuestionsModel> getStoredQuestionsAndOptions(String observationID) {
        SQLiteDatabase db;
        ArrayList<ObservationQuestionsModel> Questions = new ArrayList<>();
        Cursor res = null;
        try {
            db = getReadableDatabase();
            res = db.rawQuery("SELECT * FROM Questions WHERE observationID=?", new String[]{String.valueOf(observationID)});
            if (res.moveToFirst()) {
                do {
                    ObservationQuestionsModel poq = new ObservationQuestionsModel();

                    poq.ObservationQuestionID = res.getString(0);
                    poq.ObservationQuestionDesc = res.getString(1);
                    poq.ObservationQuestionsOptions = new ArrayList<>();

                    Questions.add(poq);
                } while (res.moveToNext());
            }

            for (int i = 0; i < Questions.size(); i++) {
                // The id column is TEXT, so ordering is by character: option ids "10" and "9" come
                // back as "10" then "9".
                Cursor optionRes = db.rawQuery("SELECT * FROM Options WHERE questionID=? ORDER BY id ASC", new String[]{String.valueOf(Questions.get(i).ObservationQuestionID)});
                if (optionRes.moveToFirst()) {
                    do {
                        ObservationQuestionOptionsModel questionsOption = new ObservationQuestionOptionsModel();

                        questionsOption.OptionID = optionRes.getString(0);
                        questionsOption.OptionDesc = optionRes.getString(1);
                        Questions.get(i).ObservationQuestionsOptions.add(questionsOption);
                    } while (optionRes.moveToNext());
                }
                // Each per-question cursor is closed inside the loop, so no option cursors stay
                // open across questions.
                optionRes.close();
            }

            try {
                res.close();
            } catch (Exception e) {
            }

            db.close();
        } catch (Exception e) {
            Log.e("DB", "DB error at....", e);
        }
        return Questions;
    }

    /**
     * Saves one filled form for later sync. It inserts the offlineForm row, takes the row with the
     * highest distinctID as the new form's id, and inserts one offlineFormAnswers row per entry in
     * options, each carrying that id and userID. Insert results are only logged, and an empty
     * options list stores a form with no answers.
     */
    public void insertForm(String StationID, String ObservationID, String FormDetails, ArrayList<FormAnswersAndQuestions> options, String userID, String FormName) {
        SQLiteDatabase db;
        getReadableDatabase();
        SQLiteDatabase dbw = getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("StationID", StationID);
        cv.put("observationID", ObservationID);
        cv.put("details", FormDetails);
        cv.put("userID", userID);
        cv.put("formName", FormName);

        // SQLiteDatabase.insert returns the new row id, or -1 on failure; the value is only logged
        // here.
        Long insertRslt = dbw.insert("offlineForm", null, cv);
        Log.e("LADE", "Insert form to table result: " + insertRslt);

        db = getReadableDatabase();
        // Sorting by distinctID descending with LIMIT 1 gives the row just inserted, provided no
        // other offlineForm insert happens between these two steps.
        Cursor cursor = db.rawQuery("SELECT * FROM offlineForm ORDER BY distinctID DESC LIMIT 1", null);
        if (cursor.moveToFirst()) {
            // Position 0 is distinctID, the autoincrement key that links answers to this form.
            int savedFormID = cursor.getInt((0));

            for (int o = 0; o < options.size(); o++) {
                ContentValues cvFormOption = new ContentValues();

                cvFormOption.put("distinctID", savedFormID);
                cvFormOption.put("formQuestionID", options.get(o).QuestionID);
                cvFormOption.put("formQuestionDesc", options.get(o).QuestionDesc);
                cvFormOption.put("formAnswerID", options.get(o).AnswerID);
                cvFormOption.put("formAnswerDesc", options.get(o).AnswerDesc);
                cvFormOption.put("userID", userID);

                Long optionResult = db.insert("offlineFormAnswers", null, cvFormOption);
                // insert() returns -1 on failure
                if (optionResult == -1) {
                    Log.e("LADE", "Violation record insertion failed");
                } else {
                    Log.e("LADE", "Violation record insertion successful");
                }
            }
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
        db.close();
    }

    /**
     * Upserts violation types by id, the same way saveObservationItems handles observations: a
     * matching row gets its desc replaced, otherwise a new row is inserted.
     */
    public void storeViolations(ArrayList<ViolationsModel> vList) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor res = null;
        String queryStatement;
        for (int i = 0; i < vList.size(); ++i) {
            if (res != null) res.close();
            queryStatement = "SELECT * FROM violations WHERE id=?";
            res = db.rawQuery(queryStatement, new String[]{String.valueOf(vList.get(i).ViolationID)});
            if (res != null && res.moveToFirst()) {
                queryStatement = "UPDATE violations SET desc =? WHERE id =?";
                db = getWritableDatabase();
                db.execSQL(queryStatement, new Object[]{String.valueOf(vList.get(i).ViolationDesc), String.valueOf(vList.get(i).ViolationID)});
            } else {
                db = getWritableDatabase();
                ContentValues cv = new ContentValues();

                cv.put("id", vList.get(i).ViolationID);
                cv.put("desc", vList.get(i).ViolationDesc);

                db.insert("violations", null, cv);
            }
        }
        try {
            res.close();
        } catch (Exception e) {
        }
        db.close();
    }

    /**
     * Returns all violation types ordered by id as text, so "12" sorts before "3". On a query
     * error it logs and returns what was read so far.
     */
    public ArrayList<ViolationsModel> getStoredViolations() {
        SQLiteDatabase db;
        ArrayList<ViolationsModel> vList = new ArrayList<>();
        Cursor res = null;
        try {
            db = getReadableDatabase();
            res = db.rawQuery("SELECT * FROM violations ORDER BY id ASC", null);
            if (res.moveToFirst()) {
                do {
                    ViolationsModel v = new ViolationsModel();

                    v.ViolationID = res.getString(0);
                    v.ViolationDesc = res.getString(1);

                    vList.add(v);
                } while (res.moveToNext());
            }
        } catch (Exception e) {
            Log.e("DB", "DB error at....", e);
            return vList;
        }
        try {
            res.close();
        } catch (Exception e) {
        }
        return vList;
    }

    /**
     * Upserts districts by id. Here each lookup cursor is closed at the end of its own iteration,
     * not at the start of the next one.
     */
    public void storeDistricts(ArrayList<DistrictModel> Districts) {
        SQLiteDatabase db = getReadableDatabase();
        String queryStatement;
        Cursor res;
        for (int i = 0; i < Districts.size(); ++i) {
            queryStatement = "SELECT * FROM districts WHERE id=?";
            res = db.rawQuery(queryStatement, new String[]{String.valueOf(Districts.get(i).DistrictID)});
            if (res != null && res.moveToFirst()) {
                queryStatement = "UPDATE districts SET districtDesc =? WHERE id = ?";
                db = getWritableDatabase();
                db.execSQL(queryStatement, new Object[]{String.valueOf(Districts.get(i).DistrictDesc), String.valueOf(Districts.get(i).DistrictID)});
            } else {
                db = getWritableDatabase();
                ContentValues cv = new ContentValues();

                cv.put("id", Districts.get(i).DistrictID);
                cv.put("districtDesc", Districts.get(i).DistrictDesc);

                db.insert("districts", null, cv);
            }
            res.close();
        }
        db.close();
    }

    /**
     * Reads all cached districts in table order, mapping columns 0 and 1 onto id and description.
     * Errors are logged, and whatever was read before them is returned.
     */
    public ArrayList<DistrictModel> getStoredDistricts() {
        SQLiteDatabase db;
        ArrayList<DistrictModel> Districts = new ArrayList<>();
        try {
            db = getReadableDatabase();
            Cursor res = db.rawQuery("SELECT * FROM districts", null);
            if (res.moveToFirst()) {
                do {
                    DistrictModel district = new DistrictModel();

                    district.DistrictID = res.getString(0);
                    district.DistrictDesc = res.getString(1);

                    Districts.add(district);
                } while (res.moveToNext());
            }
            db.close();
        } catch (Exception e) {
            Log.e("DB", "DB error at....", e);
        }
        return Districts;
    }

    /**
     * This returns at once; the work runs on a new thread. Stations are keyed by (id, userID), so a
     * station synced by several users is stored once for each and listed for each in
     * getStoredStationsAadCenters. Centers are stored after the loop, even when an exception
     * stopped it early. Neither thread closes the helper's shared database: a screen may be
     * reading it.
     */
    public void storeStations(final ArrayList<Stations> mDataSet, final String dbUserID) {
        // mDataSet is read on the new thread after this method has returned, so the caller must
        // not change the list while the save is running.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase db = null;
                    Cursor res = null;
                    String queryStatement;
                    for (int i = 0; i < mDataSet.size(); ++i) {
                        queryStatement = "SELECT * FROM stations WHERE id=? AND userID=?";
                        // The lookup uses dbUserID, the same value written into new rows below, so
                        // matching and storing agree on the user.
                        res = getReadableDatabase().rawQuery(queryStatement, new String[]{String.valueOf(mDataSet.get(i).StationID), String.valueOf(dbUserID)});
                        if (res != null && res.moveToFirst()) {
                            queryStatement = "UPDATE stations SET " +
                                    "stationDesc=?" +
                                    ", stationDistrictDesc=?" +
                                    " WHERE id =? AND userID=?";
                            db = getWritableDatabase();
                            db.execSQL(queryStatement, new Object[]{String.valueOf(mDataSet.get(i).StationName), String.valueOf(mDataSet.get(i).DistrictName), String.valueOf(mDataSet.get(i).StationID), String.valueOf(dbUserID)});
                            // Both branches close the lookup cursor only after the write has been
                            // done.
                            res.close();
                        } else {
                            db = getWritableDatabase();
                            ContentValues cv = new ContentValues();

                            cv.put("id", mDataSet.get(i).StationID);
                            cv.put("stationDesc", mDataSet.get(i).StationName);
                            cv.put("stationDistrictDesc", mDataSet.get(i).DistrictName);
                            cv.put("userID", dbUserID);

                            db.insert("stations", null, cv);
                            res.close();
                        }
                    }
                } catch (Exception e) {
                    Log.e("DB", "DB error at....", e);
                }
                // Called after the loop ends, whether it finished or stopped on an exception.
                storeStationCenters(mDataSet);
            }
        }).start();
    }

    /**
     * Centers are keyed by the pair (stationID, id), so the same center id can exist under several
     * stations. This runs on yet another thread. CentersList is cast to ArrayList, so any other
     * List type raises an exception. That exception is logged, the loop ends, and the broadcast
     * below still goes out.
     */
    public void storeStationCenters(final ArrayList<Stations> mDataSet) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase db = null;
                    Cursor res = null;
                    String queryStatement;
                    for (int i = 0; i < mDataSet.size(); ++i) {
                        ArrayList<Centers> stationCenters = (ArrayList<Centers>) mDataSet.get(i).CentersList;
                        for (int t = 0; t < stationCenters.size(); t++) {
                            queryStatement = "SELECT * FROM centers WHERE stationID=? AND id=?";
                            // The match is on station and center id, with no user, so a center is
                            // stored once per station for all users.
                            res = getReadableDatabase().rawQuery(queryStatement, new String[]{String.valueOf(mDataSet.get(i).StationID), String.valueOf(stationCenters.get(t).CenterID)});
                            if (res != null && res.moveToFirst()) {
                                queryStatement = "UPDATE centers SET centerDesc =? WHERE stationID=?  AND id=?";
                                db = getWritableDatabase();
                                db.execSQL(queryStatement, new Object[]{String.valueOf(mDataSet.get(i).CentersList.get(t).CenterName), String.valueOf(mDataSet.get(i).StationID), String.valueOf(mDataSet.get(i).CentersList.get(t).CenterID)});
                                res.close();
                            } else {
                                db = getWritableDatabase();
                                ContentValues cv = new ContentValues();

                                cv.put("id", mDataSet.get(i).CentersList.get(t).CenterID);
                                cv.put("centerDesc", mDataSet.get(i).CentersList.get(t).CenterName);
                                cv.put("stationID", mDataSet.get(i).StationID);
                                // SQLiteDatabase.insert already reports SQL failures by returning
                                // -1, so this catch only absorbs other runtime exceptions and lets
                                // the loop move on to the next center.
                                try {
                                    db.insert("centers", null, cv);
                                } catch (Exception ex) {
                                }

                                res.close();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("DB", "DB error at....", e);
                }
                // tell local listeners that stations and centers have been stored
                Intent dbSuccessIntent = new Intent("db");
                // Receivers registered for the action "db" get this intent; the extra always holds
                // the fixed text "dbSuccess".
                dbSuccessIntent.putExtra("dbSuccess", "dbSuccess");
                // The broadcast is sent whether or not every center was stored, since all
                // exceptions above are caught. Receivers only learn that the work finished, not
                // that it succeeded.
                LocalBroadcastManager.getInstance(mCTX).sendBroadcast(dbSuccessIntent);
            }
        }).start();
    }

    /**
     * Lists the stations saved for one user, then fills each station's centers with one further
     * query per station. Centers are matched by station id alone and come back in text order of
     * their id. Each center's StationID is copied from its station, not read from the row. Errors
     * are logged, and the stations gathered so far are returned.
     */
    public ArrayList<Stations> getStoredStationsAadCenters(String DBUserID) {
        SQLiteDatabase db;
        ArrayList<Stations> Stations = new ArrayList<>();
        try {
            String queryStatement = "SELECT * FROM stations WHERE userID=?";
            db = getReadableDatabase();
            Cursor res = db.rawQuery(queryStatement, new String[]{String.valueOf(DBUserID)});
            if (res.moveToFirst()) {
                do {
                    // The model class is named in full because the local list variable Stations
                    // hides the type name inside this method.
                    com.elnotec.lade.data.utils.data.models.Stations station = new com.elnotec.lade.data.utils.data.models.Stations();

                    station.StationID = res.getString(0);
                    station.StationName = res.getString(1);
                    station.DistrictName = res.getString(2);
                    station.CentersList = new ArrayList<>();

                    Stations.add(station);
                } while (res.moveToNext());
                res.close();
            }
            for (int i = 0; i < Stations.size(); i++) {
                res = db.rawQuery("SELECT * FROM centers WHERE stationID=? ORDER BY id ASC", new String[]{String.valueOf(Stations.get(i).StationID)});
                if (res.moveToFirst()) {
                    do {
                        Centers center = new Centers();

                        center.CenterID = res.getString(0);
                        center.CenterName = res.getString(1);
                        center.StationID = Stations.get(i).StationID;
                        Stations.get(i).CentersList.add(center);
                    } while (res.moveToNext());
                    res.close();
                }
            }
            // Cursors opened for stations or centers that returned no rows are not closed before
            // this point.
            db.close();
        } catch (Exception e) {
            Log.e("DB", "DB error at....", e);
        }
        return Stations;
    }

    /**
     * Saves a violation report for later sync. The violationTable row is written first, then one
     * violationMedia row per pointer, each linked through the highest violationTable id read back
     * afterwards. The main insert's result is not checked, and each media insert's result is only
     * logged.
     */
    public void insertViolationRecord(String DistrictID, String TypeID, String ViolationComments, String ViolationLAT, String ViolationLNG, ArrayList<ViolationMediaPointers> violationMedia, String UserID, String StationID, String CenterID, String StationName, String CenterName, String ViolationName, String DistrictName) {
        SQLiteDatabase db;
        getReadableDatabase();
        SQLiteDatabase dbw = getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("districtID", DistrictID);
        cv.put("typeID", TypeID);
        cv.put("comments", ViolationComments);
        cv.put("lat", ViolationLAT);
        cv.put("lng", ViolationLNG);
        cv.put("userID", UserID);
        cv.put("stationID", StationID);
        cv.put("centerID", CenterID);
        cv.put("StationName", StationName);
        cv.put("centerName", CenterName);
        cv.put("violationName", ViolationName);
        cv.put("districtName", DistrictName);


        dbw.insert("violationTable", null, cv);

        db = getReadableDatabase();
        // The newest id is taken as this report's id, provided no other violationTable insert runs
        // between the insert and this read.
        Cursor cursor = db.rawQuery("SELECT * FROM violationTable ORDER BY id DESC LIMIT 1", null);
        if (cursor.moveToFirst()) {
            int saveViolationID = cursor.getInt((0));
            for (int v = 0; v < violationMedia.size(); v++) {
                String mediaType;
                // Only ViolationMediaType.Photo is stored as "photo"; every other value, including
                // a null MediaType, is stored as "video".
                if (violationMedia.get(v).MediaType == ViolationMediaType.Photo)
                    mediaType = "photo";
                else
                    mediaType = "video";

                ContentValues cvMedia = new ContentValues();
                cvMedia.put("violationMediaPAth", violationMedia.get(v).MediaPath);
                cvMedia.put("violationRecordID", saveViolationID);
                cvMedia.put("violationMediaType", mediaType);
                cvMedia.put("userID", UserID);

                Long mediaResult = db.insert("violationMedia", null, cvMedia);
                // insert() returns -1 on failure
                if (mediaResult == -1) {
                    Log.e("LADE", "Violation record insertion failed");
                } else {
                    Log.e("LADE", "Violation record insertion successful");
                }
            }
        }
        db.close();
    }

    /**
     * Loads one station and its centers by station id, without a user filter. If several users'
     * rows match, each pass overwrites the fields, so the last row read wins. When nothing
     * matches, the returned object keeps whatever its constructor set. Errors are logged, and the
     * object is returned as filled so far.
     */
    public Stations getSpecificStation(String StationID) {
        SQLiteDatabase db;
        Stations station = new Stations();
        try {
            String queryStatement = "SELECT * FROM stations WHERE id=?";
            db = getReadableDatabase();
            Cursor res = db.rawQuery(queryStatement, new String[]{String.valueOf(StationID)});
            if (res.moveToFirst()) {
                do {
                    station.StationID = res.getString(0);
                    station.StationName = res.getString(1);
                    station.DistrictName = res.getString(2);
                    station.CentersList = new ArrayList<>();
                } while (res.moveToNext());
            }
            res.close();

            res = db.rawQuery("SELECT * FROM centers WHERE stationID=? ORDER BY id ASC", new String[]{String.valueOf(StationID)});
            if (res.moveToFirst()) {
                do {
                    Centers center = new Centers();

                    center.CenterID = res.getString(0);
                    center.CenterName = res.getString(1);
                    // Each center's StationID is copied from the loaded station, not read from the
                    // row.
                    center.StationID = station.StationID;

                    station.CentersList.add(center);

                } while (res.moveToNext());
            }
            res.close();
            db.close();
        } catch (Exception e) {
            Log.e("DB", "DB error at....", e);
        }
        return station;
    }

    /**
     * Rebuilds one user's queued violation reports. For each violationTable row it runs a second
     * query for that report's media rows. A failure at any point is logged, and the reports
     * completed before it are returned.
     */
    public ArrayList<OfflineViolationRecord> getStoredOfflineViolations(String userID) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<OfflineViolationRecord> stored = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM violationTable WHERE userID=?", new String[]{String.valueOf(userID)});
            if (cursor.moveToFirst()) {
                do {
                    OfflineViolationRecord ofrec = new OfflineViolationRecord();

                    ofrec.ID = cursor.getInt(0);
                    ofrec.DistrictID = cursor.getString(1);
                    ofrec.ViolationID = cursor.getString(2);
                    ofrec.ViolationComments = cursor.getString(3);
                    ofrec.ViolationLAT = cursor.getString(4);
                    ofrec.ViolationLNG = cursor.getString(5);
                    ofrec.StationID = cursor.getString(8);
                    ofrec.StationName = cursor.getString(9);
                    ofrec.CenterName = cursor.getString(11);
                    ofrec.ViolationName = cursor.getString(12);
                    ofrec.DistrictName = cursor.getString(13);
                    ofrec.CenterID = cursor.getString(10);
                    ofrec.MediaList = new ArrayList<>();

                    // ofrec.ID is an int read from column 0, so concatenating it always puts a
                    // plain number into the query.
                    Cursor cursor2 = db.rawQuery("SELECT * FROM violationMedia WHERE violationRecordID=" + ofrec.ID, null);
                    if (cursor2.moveToFirst()) {
                        do {
                            HistoryMedia media = new HistoryMedia();

                            media.Link = cursor2.getString(0);
                            // The stored text is mapped to a type code: "photo" becomes "1" and
                            // anything else becomes "2". So a Photo pointer saved by
                            // insertViolationRecord comes back as "1", and any other type as "2".
                            if (cursor2.getString(2).equals("photo")) {
                                media.Type = "1";
                            } else {
                                media.Type = "2";
                            }

                            ofrec.MediaList.add(media);
                        }
                        while (cursor2.moveToNext());
                    }
                    cursor2.close();

                    stored.add(ofrec);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("LADE", "SLite exception at...", e);
        }
        return stored;
    }

    /**
     * On any exception, the error is logged and the forms read so far are returned. Every form and
     * answer is also written to the log.
     */
    public ArrayList<OfflineForm> getStoredForms(String userID) {
        ArrayList<OfflineForm> forms = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String queryStatement = "SELECT * FROM offlineForm WHERE userID=?";

        try {
            Cursor cursor = db.rawQuery(queryStatement, new String[]{String.valueOf(userID)});
            if (cursor.moveToFirst()) {
                do {
                    OfflineForm form = new OfflineForm();

                    // Positions 1, 2, 3 and 5 are StationID, observationID, details and formName.
                    // Position 0 (distinctID) is used only to fetch the answers, and position 4
                    // (userID) is not copied.
                    form.FormStationID = cursor.getString(1);
                    form.ObservationID = cursor.getString(2);
                    form.FormDetails = cursor.getString(3);
                    form.OfflineFormName = cursor.getString(5);
                    form.OptionsList = new ArrayList<>();

                    // Answers are fetched per form by its distinctID, inlined as an int, and by
                    // the same userID as the form query.
                    Cursor cursor2 = db.rawQuery("SELECT * FROM offlineFormAnswers WHERE userID=? AND distinctID=" + cursor.getInt(0), new String[]{String.valueOf(userID)});
                    if (cursor2.moveToFirst()) {
                        do {
                            OfflineFormOptions options = new OfflineFormOptions();

                            options.QuestionID = cursor2.getString(1);
                            options.QuestionDesc = cursor2.getString(2);
                            options.AnswerID = cursor2.getString(3);
                            options.AnswerDesc = cursor2.getString(4);

                            form.OptionsList.add(options);
                        }
                        while (cursor2.moveToNext());
                    }
                    // Each form's answer cursor is closed before the outer cursor moves to the
                    // next form.
                    cursor2.close();

                    forms.add(form);
                } while (cursor.moveToNext());
            }
            cursor.close();

            for (int i = 0; i < forms.size(); i++) {
                OfflineForm form = forms.get(i);

                Log.e("LADE", "Saved form Station ID: " + form.FormStationID + " Observation ID: " + form.ObservationID + " Details: " + form.FormDetails);

                for (int o = 0; o < form.OptionsList.size(); o++) {
                    OfflineFormOptions options = form.OptionsList.get(o);
                    Log.e("LADE", "Form options Question ID: " + options.QuestionID + " Question Desc: " + options.QuestionDesc + " Answer ID: " + options.AnswerID + " Answer Desc" + options.AnswerDesc);
                }
            }
        } catch (Exception ex) {
            Log.e("LADE", "SLite exception at...", ex);
        }
        return forms;
    }

    /**
     * Removes one user's queued violation reports, their media rows and the user's offline forms,
     * as three separate statements. The cached reference tables (observations, questions, options,
     * violations, districts, stations, centers) are left untouched.
     */
    public void deleteSynchedData(String userID) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete  from violationTable WHERE userID=?", new Object[]{String.valueOf(userID)});
        db.execSQL("delete  from violationMedia WHERE userID=?", new Object[]{String.valueOf(userID)});
        db.execSQL("delete  from offlineForm WHERE userID=?", new Object[]{String.valueOf(userID)});
        db.close();
    }
}
