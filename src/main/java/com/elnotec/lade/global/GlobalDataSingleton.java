/*
 * Keeps app-wide state in one eagerly created instance with public fields: the current user, the
 * application context, the chosen user, guide and pages types, and a city-and-country string.
 * initialize stores the context that getAppUser needs to read the saved profile from the
 * SharedPreferences file named in Constants. getAppUser copies that profile into the AppUser
 * object set earlier through setAppUser. The other accessors only get and set their field, with no
 * locking.
 */
package com.elnotec.lade.global;

import android.content.Context;

import com.elnotec.lade.data.utils.data.enums.GuideType;
import com.elnotec.lade.data.utils.data.enums.PagesType;
import com.elnotec.lade.data.utils.data.enums.UserType;
import com.elnotec.lade.data.utils.data.models.AppUser;

public class GlobalDataSingleton {
    /**
     * Created when the class loads, so every caller shares this one object.
     */
    public static final GlobalDataSingleton instance = new GlobalDataSingleton();
    public AppUser appUser;
    public Context applicationContext;
    /**
     * Only initialize sets this to true, and nothing in this class reads it.
     */
    public boolean isInitialized = false;
    /**
     * This field is separate from appUser.Type, which getAppUser derives from preferences, so
     * setting one leaves the other unchanged.
     */
    public UserType userUserType;
    public GuideType guideType;
    public PagesType pagesType;
    /**
     * Starts as an empty string rather than null, so getCityAndCountry returns a usable string
     * before any set.
     */
    public String cityAndCountry = "";


    /**
     * Must run before getAppUser; until then applicationContext is null.
     */
    public static void initialize(Context context) {
        instance.applicationContext = context;
        instance.isInitialized = true;
    }

    public void setUserType(UserType userUserType) {
        this.userUserType = userUserType;
    }

    public UserType getUserType() {
        return userUserType;
    }

    public void setGuideType(GuideType guideType) {
        this.guideType = guideType;
    }

    public GuideType getGuideType() {
        return this.guideType;
    }

    public void setPagesType(PagesType pagesType) {
        this.pagesType = pagesType;
    }

    public PagesType getPagesType() {
        return this.pagesType;
    }

    public void setAppUser(AppUser appUser) {
        this.appUser = appUser;
    }

    public void setCityAndCountry(String cityAndCountry) {
        this.cityAndCountry = cityAndCountry;
    }

    public String getCityAndCountry() {
        return this.cityAndCountry;
    }

    /**
     * Overwrites the fields of the AppUser already held rather than creating one, and each missing
     * key becomes an empty string. If setAppUser or initialize was never called, the dereference
     * throws, and the method returns null.
     */
    public AppUser getAppUser() {
        try {
                appUser.UserID = applicationContext.getSharedPreferences(Constants.SHARED_PREFS_NAME, Constants.SHARED_PREFS_MODE).getString(Constants.SHARED_PREFS_USER_ID, "");
                appUser.UserToken = applicationContext.getSharedPreferences(Constants.SHARED_PREFS_NAME, Constants.SHARED_PREFS_MODE).getString(Constants.SHARED_PREFS_USER_TOKEN, "");
                appUser.FirstName = applicationContext.getSharedPreferences(Constants.SHARED_PREFS_NAME, Constants.SHARED_PREFS_MODE).getString(Constants.SHARED_PREFS_FIRST_NAME, "");
                appUser.LastName = applicationContext.getSharedPreferences(Constants.SHARED_PREFS_NAME, Constants.SHARED_PREFS_MODE).getString(Constants.SHARED_PREFS_LAST_NAME, "");
                appUser.ViolationsCount = applicationContext.getSharedPreferences(Constants.SHARED_PREFS_NAME, Constants.SHARED_PREFS_MODE).getString(Constants.SHARED_PREFS_VIOLATIONS, "");
                appUser.ObservationCount = applicationContext.getSharedPreferences(Constants.SHARED_PREFS_NAME, Constants.SHARED_PREFS_MODE).getString(Constants.SHARED_PREFS_OBSERVATIONS, "");
                appUser.NotificationsCount = applicationContext.getSharedPreferences(Constants.SHARED_PREFS_NAME, Constants.SHARED_PREFS_MODE).getString(Constants.SHARED_PREFS_NOTIFICATIONS, "");
                appUser.Email = applicationContext.getSharedPreferences(Constants.SHARED_PREFS_NAME, Constants.SHARED_PREFS_MODE).getString(Constants.SHARED_PREFS_EMAIL, "");
                appUser.Phone = applicationContext.getSharedPreferences(Constants.SHARED_PREFS_NAME, Constants.SHARED_PREFS_MODE).getString(Constants.SHARED_PREFS_PHONE, "");
                appUser.LocationID = applicationContext.getSharedPreferences(Constants.SHARED_PREFS_NAME, Constants.SHARED_PREFS_MODE).getString(Constants.SHARED_PREFS_LOCATION_ID,"");
                appUser.StationID = applicationContext.getSharedPreferences(Constants.SHARED_PREFS_NAME, Constants.SHARED_PREFS_MODE).getString(Constants.SHARED_PREFS_STATION_ID,"");
                appUser.StationName = applicationContext.getSharedPreferences(Constants.SHARED_PREFS_NAME, Constants.SHARED_PREFS_MODE).getString(Constants.SHARED_PREFS_STATION_NAME,"");
                appUser.DistrictID = applicationContext.getSharedPreferences(Constants.SHARED_PREFS_NAME, Constants.SHARED_PREFS_MODE).getString(Constants.SHARED_PREFS_DISTRICT_ID,"");
                appUser.DistrictName = applicationContext.getSharedPreferences(Constants.SHARED_PREFS_NAME, Constants.SHARED_PREFS_MODE).getString(Constants.SHARED_PREFS_DISTRICT_NAME,"");

                // The type string defaults to "1": a stored "2" gives FixedObserver, "1" or no
                // entry gives Citizen, and any other value gives MobileObserver.
                if (applicationContext.getSharedPreferences(Constants.SHARED_PREFS_NAME, Constants.SHARED_PREFS_MODE).getString(Constants.SHARED_PREFS_TYPE, "1").equals("1")){
                    appUser.Type = UserType.Citizen;
                }else if (applicationContext.getSharedPreferences(Constants.SHARED_PREFS_NAME, Constants.SHARED_PREFS_MODE).getString(Constants.SHARED_PREFS_TYPE, "1").equals("2")){
                    appUser.Type = UserType.FixedObserver;
                }else{
                    appUser.Type = UserType.MobileObserver;
                }
            // Returns the held object itself, so the caller and this singleton share later changes
            // to it.
            return appUser;
        }catch (Exception ex){
            return null;
        }
    }
}
