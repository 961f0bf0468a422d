package com.elnotec.lade.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnotec.lade.data.utils.data.db.DatabaseHelper;
import com.elnotec.lade.data.utils.data.enums.UserType;
import com.elnotec.lade.data.utils.data.models.AppUser;
import com.elnotec.lade.data.utils.data.models.Centers;
import com.elnotec.lade.data.utils.data.models.DistrictModel;
import com.elnotec.lade.data.utils.data.models.GuideModels;
import com.elnotec.lade.data.utils.data.models.HistoryMedia;
import com.elnotec.lade.data.utils.data.models.HistoryObservations;
import com.elnotec.lade.data.utils.data.models.HistoryReports;
import com.elnotec.lade.data.utils.data.models.HistorySection;
import com.elnotec.lade.data.utils.data.models.NotificationModel;
import com.elnotec.lade.data.utils.data.models.ObservationModel;
import com.elnotec.lade.data.utils.data.models.ObservationQuestionOptionsModel;
import com.elnotec.lade.data.utils.data.models.ObservationQuestionsModel;
import com.elnotec.lade.data.utils.data.models.PagesModel;
import com.elnotec.lade.data.utils.data.models.Stations;
import com.elnotec.lade.data.utils.data.models.ViolationsModel;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns the "data" part of the server's answers into the app's models. Model lists are read with
 * Gson (the models carry the wire names); every list handed back, and every list inside a model,
 * is a non-null ArrayList.
 */
public class RequestParser {

    private static final Gson GSON = new Gson();
    /** Text of the trailing "not answered" option every question gets. */
    private static final String CHOOSE_TEXT = "اختر";

    /** signin.php: stores the user in the "LADE" prefs (logged in) and returns it. */
    public static AppUser parseLogInRequest(Context context, JSONObject data) throws JSONException {
        return storeUser(context, data);
    }

    /** signup.php: the new citizen is logged in at once, exactly as after signin. */
    public static AppUser parseSigUpRequest(Context context, JSONObject data) throws JSONException {
        return storeUser(context, data);
    }

    /**
     * Same keys as getProfileInfo's answer: id, token, firstName, lastName, phone, email, type,
     * locationID, violations, observations, notifications, station{id,station},
     * district{id,district}. Every pref key is written, so nothing of an earlier user is left.
     */
    private static AppUser storeUser(Context context, JSONObject data) throws JSONException {
        AppUser user = new AppUser();
        user.UserID = data.getString("id");
        user.UserToken = data.getString("token");
        user.FirstName = data.optString("firstName");
        user.LastName = data.optString("lastName");
        user.Phone = data.optString("phone");
        user.Email = data.optString("email");
        user.LocationID = data.optString("locationID");
        user.ViolationsCount = data.optString("violations", "0");
        user.ObservationCount = data.optString("observations", "0");
        user.NotificationsCount = data.optString("notifications", "0");
        JSONObject station = data.optJSONObject("station");
        user.StationID = station == null ? "" : station.optString("id");
        user.StationName = station == null ? "" : station.optString("station");
        JSONObject district = data.optJSONObject("district");
        user.DistrictID = district == null ? "" : district.optString("id");
        user.DistrictName = district == null ? "" : district.optString("district");
        String type = data.optString("type");
        if (type.isEmpty()) type = "1";
        // the same mapping as GlobalDataSingleton.getAppUser and Splash
        user.Type = type.equals("1") ? UserType.Citizen : type.equals("2") ? UserType.FixedObserver : UserType.MobileObserver;

        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.SHARED_PREFS_NAME, Constants.SHARED_PREFS_MODE).edit();
        editor.putBoolean(Constants.SHARED_PREFS_LOGGED_IN_STATUS, true)
                .putString(Constants.SHARED_PREFS_USER_ID, user.UserID)
                .putString(Constants.SHARED_PREFS_USER_TOKEN, user.UserToken)
                .putString(Constants.SHARED_PREFS_FIRST_NAME, user.FirstName)
                .putString(Constants.SHARED_PREFS_LAST_NAME, user.LastName)
                .putString(Constants.SHARED_PREFS_PHONE, user.Phone)
                .putString(Constants.SHARED_PREFS_EMAIL, user.Email)
                .putString(Constants.SHARED_PREFS_TYPE, type)
                .putString(Constants.SHARED_PREFS_LOCATION_ID, user.LocationID)
                .putString(Constants.SHARED_PREFS_STATION_ID, user.StationID)
                .putString(Constants.SHARED_PREFS_STATION_NAME, user.StationName)
                .putString(Constants.SHARED_PREFS_DISTRICT_ID, user.DistrictID)
                .putString(Constants.SHARED_PREFS_DISTRICT_NAME, user.DistrictName)
                .putString(Constants.SHARED_PREFS_VIOLATIONS, user.ViolationsCount)
                .putString(Constants.SHARED_PREFS_OBSERVATIONS, user.ObservationCount)
                .putString(Constants.SHARED_PREFS_NOTIFICATIONS, user.NotificationsCount)
                .commit();
        // the session type follows the account, so a mobile observer is not taken for a fixed one
        GlobalDataSingleton.instance.setUserType(user.Type);
        return user;
    }

    /**
     * getLocations.php / getViolations.php: {"violations":[...],"districts":[...],"stations":[...]}.
     * Stores violation types, districts, and the stations with their centres under the current
     * user's id. storeStations always runs, even with no stations: its "db" broadcast is what
     * closes ObserveElections' progress dialog.
     */
    public static void parseGetViolations(Context context, JSONObject data) {
        DatabaseHelper db = new DatabaseHelper(context);
        try {
            db.storeViolations(list(data.optJSONArray("violations"), ViolationsModel.class));
        } catch (Exception ignored) {
        }
        try {
            db.storeDistricts(list(data.optJSONArray("districts"), DistrictModel.class));
        } catch (Exception ignored) {
        }
        JSONArray raw = data.optJSONArray("stations");
        ArrayList<Stations> stations = new ArrayList<>();
        try {
            stations = list(raw, Stations.class);
            for (int i = 0; i < stations.size(); i++) {
                // a station sent without centres gets an empty list, and each centre its station's id
                Stations s = stations.get(i);
                if (s.CentersList == null) s.CentersList = new ArrayList<>();
                for (Centers c : s.CentersList) if (c.StationID == null) c.StationID = s.StationID;
            }
        } catch (Exception ignored) {
        }
        String userID = context.getSharedPreferences(Constants.SHARED_PREFS_NAME, Constants.SHARED_PREFS_MODE)
                .getString(Constants.SHARED_PREFS_USER_ID, "");
        db.storeStations(stations, userID);
    }

    public static ArrayList<ObservationModel> parseGetObservations(Context context, JSONArray data) {
        return list(data, ObservationModel.class);
    }

    /**
     * Each question ends with the "not answered" option (OptionID Constants.FAKE_ANSWER_ID): the
     * form starts on the last option and refuses to send while any answer still carries that id.
     * The parser adds it; one sent by the server is dropped so that it is never doubled.
     */
    public static ArrayList<ObservationQuestionsModel> parseObservationQuestions(Context context, JSONArray data) {
        ArrayList<ObservationQuestionsModel> questions = list(data, ObservationQuestionsModel.class);
        for (ObservationQuestionsModel q : questions) {
            ArrayList<ObservationQuestionOptionsModel> options = new ArrayList<>();
            if (q.ObservationQuestionsOptions != null)
                for (ObservationQuestionOptionsModel o : q.ObservationQuestionsOptions)
                    if (o != null && !Constants.FAKE_ANSWER_ID.equals(o.OptionID)) options.add(o);
            ObservationQuestionOptionsModel none = new ObservationQuestionOptionsModel();
            none.OptionID = Constants.FAKE_ANSWER_ID;
            none.OptionDesc = CHOOSE_TEXT;
            options.add(none);
            q.ObservationQuestionsOptions = options;
        }
        return questions;
    }

    public static ArrayList<GuideModels> parseNewsRequest(Context context, JSONArray data) {
        return list(data, GuideModels.class);
    }

    /**
     * getHistory.php: {"violations":[HistoryReports...],"observations":[HistoryObservations...]},
     * grouped by District into sections, in order of first appearance.
     */
    public static ArrayList<HistorySection> parseHistoryReport(Context context, JSONObject data) {
        Map<String, HistorySection> sections = new LinkedHashMap<>();
        for (HistoryReports r : list(data.optJSONArray("violations"), HistoryReports.class)) {
            ArrayList<HistoryMedia> media = new ArrayList<>();
            if (r.HistoryMedia != null)
                for (HistoryMedia m : r.HistoryMedia) {
                    if (m == null) continue;
                    if (m.Type == null) m.Type = "1";
                    media.add(m);
                }
            r.HistoryMedia = media;
            section(sections, r.District).ReportsList.add(r);
        }
        for (HistoryObservations o : list(data.optJSONArray("observations"), HistoryObservations.class)) {
            if (o.AnswersList == null) o.AnswersList = new ArrayList<>();
            section(sections, o.District).ObservationsList.add(o);
        }
        return new ArrayList<>(sections.values());
    }

    private static HistorySection section(Map<String, HistorySection> sections, String district) {
        String key = district == null ? "" : district;
        HistorySection s = sections.get(key);
        if (s == null) {
            s = new HistorySection();
            s.SectionDistrict = key;
            s.ReportsList = new ArrayList<>();
            s.ObservationsList = new ArrayList<>();
            sections.put(key, s);
        }
        return s;
    }

    public static ArrayList<NotificationModel> parseNotificationsRequest(JSONArray data) {
        return list(data, NotificationModel.class);
    }

    public static ArrayList<PagesModel> parseGetPagesRequest(JSONArray data) {
        return list(data, PagesModel.class);
    }

    /** Reads every object of the array with Gson; a missing array gives an empty list. */
    private static <T> ArrayList<T> list(JSONArray array, Class<T> type) {
        ArrayList<T> out = new ArrayList<>();
        if (array == null) return out;
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) out.add(GSON.fromJson(o.toString(), type));
        }
        return out;
    }
}
