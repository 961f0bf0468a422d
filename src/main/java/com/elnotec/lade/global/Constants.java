/*
 * Holds the fixed names and numbers the app shares across its parts. These are server endpoint
 * addresses built from one base address, SharedPreferences keys, request and response field names,
 * and local database table and column names. There are also broadcast actions and extras, list
 * view types, media kinds, and activity request codes. Writers and readers of the same preference,
 * field, column or broadcast must use the same constant, so changing a value here changes both
 * sides at once. Data already stored under an old key or column is then no longer found.
 */
package com.elnotec.lade.global;

import android.content.Context;

/**
 * Every member is a static final value, fixed when the class loads, including the two read from
 * system properties; a property set after that load has no effect.
 */
public class Constants {
    //Constants
    // The server's base address; runs and tests point it elsewhere with -Dlade.baseUrl=...
    private static final String BASE_URL = System.getProperty("lade.baseUrl", "https://api-server.example/");
    /**
     * Each endpoint below is API_URL followed by a script name, so setting lade.baseUrl moves all
     * of them together; the sign-in address, for example, is BASE_URL then "/apis/signin.php".
     */
    private static final String API_URL = BASE_URL + "/apis";
    // Geo lookup of the caller's address (Splash); -Dlade.geoUrl=... points it elsewhere
    public static final String GEO_IP_URL = System.getProperty("lade.geoUrl", "http://ip-api.com/json");

    /**
     * This prefix is independent of BASE_URL and ends with the query key, so a full preview link
     * is formed by appending an item id to it.
     */
    public static final String SHARED_PREFIX = "https://news-portal.example/v1/dashboard/newsPreview.php?id=";

    //URLs
    public static final String SIGN_IN_API = API_URL + "/signin.php";
    public static final String SIGN_UP_API = API_URL + "/signup.php";
    public static final String FORGOT_PASSWORD_API = API_URL + "/forgotPassword.php";
    public static final String SYNC_API = API_URL + "/synchronize.php";
    public static final String GET_VIOLATIONS_API = API_URL + "/getViolations.php";
    public static final String REPORT_VIOLATION_API = API_URL + "/reportViolation.php";
    public static final String GET_OBSERVATION_QUESTIONS_API = API_URL + "/getObservationsQuestions.php";
    public static final String GET_OBSERVATION_API = API_URL + "/getObservations.php";
    public static final String ANSWER_QUESTIONS_API = API_URL + "/answerQuestion.php";
    /**
     * Pairs with PARM_DEVICE_TOKEN, the field name under which a device token is sent.
     */
    public static final String UPDATE_DEVICE_TOKEN_API = API_URL + "/updateDeviceToken.php";
    public static final String GET_NEWS_API = API_URL + "/getNews.php";
    public static final String GET_PAGES_API = API_URL + "/getPages.php";
    public static final String GET_LOCATIONS_API = API_URL + "/getLocations.php";
    public static final String HELP_API = API_URL + "/help.php";
    public static final String GET_NOTIFICATIONS_API = API_URL + "/getNotifications.php";
    public static final String READ_NOTIFICATIONS_URL = API_URL + "/readNotifications.php";
    public static final String GET_HISTORY_URL = API_URL + "/getHistory.php";
    public static final String GET_PROFILE_INFO = API_URL + "/getProfileInfo.php";
    public static final String UPDATED_PASSWORD_API = API_URL + "/changePassword.php";
    public static final String EDIT_PROFILE_INFO = API_URL + "/editProfile.php";
    public static final String UPLOAD_MEDIA = API_URL + "/uploadMedia.php";


    //Parms
    public static final String SHARED_PREFS_NAME = "LADE";
    /**
     * GlobalDataSingleton.getAppUser opens the preference file with exactly this name and mode, so
     * any code that writes the user's profile must use the same pair or it writes a different
     * file.
     */
    public static final int SHARED_PREFS_MODE = Context.MODE_PRIVATE;
    /**
     * The keys below are the entry names inside that file; renaming one leaves values saved under
     * the old name unread.
     */
    public static final String SHARED_PREFS_LOGGED_IN_STATUS = "loggedIN";
    public static final String SHARED_PREFS_USER_ID = "userID";
    public static final String SHARED_PREFS_FIRST_NAME = "firstName";
    public static final String SHARED_PREFS_LAST_NAME = "lastName";
    public static final String SHARED_PREFS_PHONE = "phone";
    /**
     * Notification, violation and observation counts are read back as strings with getString and
     * an empty-string default, so they must be written as strings too.
     */
    public static final String SHARED_PREFS_NOTIFICATIONS = "notifications";
    public static final String SHARED_PREFS_EMAIL = "email";
    public static final String SHARED_PREFS_USER_TOKEN = "userToken";
    public static final String SHARED_PREFS_VIOLATIONS = "violations";
    public static final String SHARED_PREFS_OBSERVATIONS = "observations";
    /**
     * getAppUser reads this key with default "1" and maps "1" to Citizen, "2" to FixedObserver and
     * anything else to MobileObserver, so a missing key yields Citizen and, for example, "3"
     * yields MobileObserver.
     */
    public static final String SHARED_PREFS_TYPE = "type";
    public static final String SHARED_PREFS_LOCATION_ID = "locationID";
    public static final String SHARED_PREFS_STATION_ID = "stationID";
    public static final String SHARED_PREFS_DISTRICT_ID = "districtID";
    public static final String SHARED_PREFS_STATION_NAME = "stationName";
    public static final String SHARED_PREFS_DISTRICT_NAME = "districtName";

    //Notifications
    public final static String Notifications_Broadcast = "notificationBroadCast";
    /**
     * MyFirebaseMessagingService always puts both extras on the Notifications_Broadcast intent,
     * using an empty string when the message lacks a title or body.
     */
    public final static String Notification_Title = "notificationsTitle";
    public final static String Notification_Body = "notificationsBody";

    public final static String JSON_STATUS_CODE = "statusCode";
    public static final String MEDIA_POINTERS_ARRAY = "mediaPointers";

    //Request Constants
    public static final String PARM_FIRST_NAME = "firstName";
    /**
     * Several request names share their string with a preference key and a response key, such as
     * "firstName", yet each is its own constant, so changing one leaves the others as they are.
     */
    public static final String PARM_LAST_NAME = "lastName";
    public static final String PARM_EMAIL = "email";
    public static final String PARM_PHONE = "phone";
    public static final String PARM_PASSWORD = "password";
    public static final String PARM_TOKEN = "token";
    public static final String PARM_USER_ID = "userID";
    public static final String PARM_OBSERVATION_ID = "observationID";
    public static final String PARM_MEDIA = "media";
    public static final String PARM_MEDIA_TYPE = "mediaType";
    public static final String PARM_QUESTION_ID = "questionID";
    public static final String PARM_ANSWER_ID = "answerID";
    public static final String PARM_ANSWERS = "answers";
    public static final String PARM_DEVICE_TOKEN = "deviceToken";
    public static final String PARM_TYPE = "type";
    public static final String PARM_LAT = "lat";
    public static final String PARM_LNG = "lng";
    public static final String PARM_VIOLATION_ID = "violationID";
    public static final String PARM_COMMENTS = "comments";
    public static final String PARM_REPORT_ID = "reportID";
    public static final String PARM_NOTIFICATIONS = "notifications";
    public static final String PARM_LOCATION_ID = "locationID";
    public static final String PARM_OLD_PASSWORD = "oldPassword";
    /**
     * This holds the same field name as PARM_PASSWORD, so putting both into one request map would
     * leave a single entry.
     */
    public static final String PARM_NEW_PASSWORD = "password";

    //Response Constants
    public static final String RESPONSE_FIRST_NAME = "firstName";
    public static final String RESPONSE_LAST_NAME = "lastName";
    public static final String RESPONSE_EMAIL = "email";
    public static final String RESPONSE_PHONE = "phone";
    public static final String RESPONSE_TOKEN = "token";
    /**
     * The user id comes back under "id", while requests send it as "userID" through PARM_USER_ID,
     * so the two directions must not be swapped.
     */
    public static final String RESPONSE_USER_ID = "id";

    //Database Constants
    public static final String
            dbName = "LadeDB",
            dbUserID = "userID";

    /**
     * dbVersion is an int next to the database name dbName; the table blocks that follow give each
     * local table's name and column names, and most tables call their key column "id".
     */
    public static final int
            dbVersion = 2;

    //Observations TABLE
    public static final String
            observationsTable = "Observations",
            observationID = "id",
            observationTitle = "title",
            observationColor = "color";

    //Questions TABLE
    public static final String
            questionsTable = "Questions",
            questionID = "id",
            questionDesc = "desc";

    //Options TABLE
    public static final String
            optionsTable = "Options",
            optionID = "id",
            optionQuestionID = "questionID",
            optionDesc = "desc";

    //Violations TABLE
    public static final String
            violationsTable = "violations",
            violationID = "id",
            violationDesc = "desc";

    //Centers TABLE
    public static final String
            centersTable = "centers",
            centerID = "id",
            centerDesc = "centerDesc",
            centerStationID = "stationID";

    //Stations TABLE
    public static final String
            stationTable = "stations",
            stationID = "id",
            stationDesc = "stationDesc",
            stationDistrictDesc = "stationDistrictDesc";

    //Districts TABLE
    public static final String
            districtsTable = "districts",
            districtID = "id",
            districtDesc = "districtDesc";

    //Offline Violation TABLE
    public static final String
            offlineViolationTable = "violationTable",
            offlineViolationID = "id",
            offlineViolationCenterID = "centerID",
            offlineViolationCenterName = "centerName",
            offlineViolationLAT = "lat",
            offlineViolationLNG = "lng",
            offlineViolationDate = "date",
            offlineViolationComments = "comments",
            offlineViolationStationID = "stationID",
            offlineViolationStationName = "StationName",
            offlineViolationDistrictID = "districtID",
            offlineViolationDistrictName = "districtName",
            offlineViolationName = "violationName",
            offlineViolationTypeID = "typeID";

    //Offline Violations Record TABLE
    public static final String
            violationRecordID = "violationRecordID",
            violationMedia = "violationMedia",
            violationMediaType = "violationMediaType",
            violationMediaPath = "violationMediaPAth";

    //Offline Form TABLE
    public static final String
            offlineFormTable = "offlineForm",
            offlineFormObservationID = "observationID",
            offlineFormStationID = "StationID",
            offlineFormName = "formName",
            offlineFormDistinctID = "distinctID";

    //Offline Form Details TABLE
    public static final String
            formDetails = "formDetails",
            formStationID = "formStationID",
            formObservationID = "formObservationID",
            formQuestionID = "formQuestionID",
            formQuestionDesc = "formQuestionDesc",
            formAnswerID = "formAnswerID",
            formAnswerDesc = "formAnswerDesc";

    //Offline Form Answers TABLE
    public static final String
            offlineFormAnswersTable = "offlineFormAnswers",
            offLineFormDetailsDesc = "details";

    public final static float LOCATION_DISTANCE = 0f;
    public final static int LOCATION_INTERVAL = 1;

    /**
     * The misspelled name stands as used; SUBMITTED_REPORT_ID has the same value "reportID" as
     * PARM_REPORT_ID.
     */
    public static final String OBSERVATAION_ITEM_ID = "observationItemID";
    public static final String SUBMITTED_REPORT_ID = "reportID";
    /**
     * DB_BROADCAST and DB_BROADCAST_KEY are two separate strings, "db" and "dbSuccess".
     */
    public static final String DB_BROADCAST = "db";
    public static final String DB_BROADCAST_KEY = "dbSuccess";

    /**
     * Both placeholder ids are the same string, so a test of an id against one of them also
     * matches the other.
     */
    public static final String FAKE_ANSWER_ID = "999999999999";
    public static final String FAKE_VIOLATION_ID = "999999999999";

    //Timeout constants
    public static final int DEFAULT_REQUEST_TIMEOUT = 30000;
    public static final long splashTime = 1000;
    public static final int finishSplash = 0;

    //Citizen Guide Types
    public final static String GUIDE_ITEM = "guideItem";
    /**
     * Guide types 71 to 73, notification states 69 and 70, view types 74 to 80 and media kinds 81
     * to 83 form one run of distinct ints from 69 to 83, so no two collide if mixed in one switch.
     */
    public static final int GUIDE_IMAGE_TYPE = 71;
    public static final int GUIDE_VIDEO_TYPE = 72;
    public static final int GUIDE_PDF_TYPE = 73;

    //Notifications Types
    public static final int READ_NOTIFICATION = 70;
    public static final int UNREAD_NOTIFICATION = 69;

    //Render View and XML Resources Constants
    public static final int CITIZEN_HISTORY_SECTION_TITLE_TYPE = 74;
    /**
     * The seven view types stay distinct from one another, so each can select its own row layout
     * without two rows sharing a type.
     */
    public static final int CITIZEN_HISTORY_ITEM_TYPE = 75;
    public static final int CITIZEN_HISTORY_ITEM_IMAGES = 76;
    public static final int MOBILE_OBSERVER_SECTION_TITLE_TYPE = 77;
    public static final int MOBILE_OBSERVER_ITEM_TYPE = 78;
    public static final int FIXED_OBSERVE_ITEM_TYPE = 79;
    public static final int CITIZEN_OFFLINE_LIST_ITEM_TYPE = 80;

    //Media request types
    public static final int CAPTURE_IMAGE = 81;
    /**
     * These media kinds (81 to 83) are a different set from the 600-series request codes below;
     * for example, CAPTURE_IMAGE is 81 while CAPTURE_IMAGE_CODE is 600.
     */
    public static final int CAPTURE_VIDEO = 82;
    public static final int PICK_VIDEO = 83;

    //Request Code
    public static final int CAPTURE_IMAGE_CODE = 600;
    /**
     * Request and permission codes 600 to 606 are all distinct, so a result callback can tell
     * which request it is answering.
     */
    public static final int CAPTURE_VIDEO_CODE = 601;
    public static final int PICK_IMAGE_FROM_GALLERY = 602;
    public static final int PICK_VIDEO_FROM_GALLERY = 603;
    public static final int LOCATION_PERMISSION_CODE = 604;
    public static final int TURN_GPS_ON_REQUEST_CODE = 605;
    public static final int STORAGE_PERMISSION = 606;
}
