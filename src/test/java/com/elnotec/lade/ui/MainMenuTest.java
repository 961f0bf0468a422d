package com.elnotec.lade.ui;

import android.content.Intent;

import com.elnotec.lade.AppHarness;
import com.elnotec.lade.R;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.ui.activities.MainMenu;
import com.elnotec.lade.ui.activities.Splash;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.elnotec.lade.ui.AccountTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu: drawer counts, status, location and date lines, help request and log-out. */
public class MainMenuTest extends AppHarness {

    @Test
    public void drawerShowsTheProfilesCountsWhenOnline() {
        signUpCitizen();
        JSONObject report = postAsUser("reportViolation", "type", "1", "violationID", "1", "locationID", "1", "lat", "33.9", "lng", "35.5");
        assertEquals(200, report.optInt("statusCode"));
        JSONObject profile = postAsUser("getProfileInfo", "type", "1").optJSONObject("data");
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        String notifications = profile.optString("notifications");
        waitFor(() -> notifications.equals(text(menu, R.id.notificationsCount)));
        assertEquals(String.valueOf(profile.optInt("violations") + profile.optInt("observations")), text(menu, R.id.historyItemsCount));
        assertEquals("1", text(menu, R.id.historyItemsCount));
        assertEquals(str(R.string.online), text(menu, R.id.statusTextView));
    }

    @Test
    public void offlineMenuUsesTheStoredLogInAndShowsAMobileObserversDistrict() {
        logIn("mobile@lade.example", "mobile123");
        offline();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        assertEquals(str(R.string.offline), text(menu, R.id.statusTextView));
        assertEquals(prefs().getString("notifications", "?"), text(menu, R.id.notificationsCount));
        JSONObject district = postAsUser("getProfileInfo", "type", "2").optJSONObject("data").optJSONObject("district");
        assertEquals(district.optString("district"), text(menu, R.id.userLocationtextView));
    }

    @Test
    public void fixedObserverSeesDistrictAndStation() {
        MainMenu menu = logIn("fixed@lade.example", "fixed123");
        JSONObject data = postAsUser("getProfileInfo", "type", "2").optJSONObject("data");
        assertEquals(data.optJSONObject("district").optString("district") + " - " + data.optJSONObject("station").optString("station"),
                text(menu, R.id.userLocationtextView));
    }

    @Test
    public void dateLineShowsTodayAndTheGeoLookupsPlace() {
        GlobalDataSingleton.instance.setCityAndCountry("");
        logIn("fixed@lade.example", "fixed123");
        Splash splash = startApp(null);
        waitFor(() -> !GlobalDataSingleton.instance.getCityAndCountry().isEmpty());
        MainMenu menu = next(splash, MainMenu.class);
        String today = new SimpleDateFormat("EEE dd MMM", new Locale("ar")).format(new Date());
        assertEquals(today + GlobalDataSingleton.instance.getCityAndCountry(), text(menu, R.id.formattedDateTextView));
    }

    @Test
    public void requestHelpIsAcknowledged() {
        MainMenu menu = logIn("fixed@lade.example", "fixed123");
        click(menu, R.id.requestHelpRelativeLayout);
        waitFor(() -> str(R.string.helpRequested).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logOutAsksFirstThenReturnsToTheChoice() {
        MainMenu menu = logIn("fixed@lade.example", "fixed123");
        String device = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> device.equals(server.deviceToken("1")));
        click(menu, R.id.logoutTextView);
        assertEquals(str(R.string.confirm_logout), alertText());
        dismissWith(android.R.id.button2);
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertTrue(prefs().getBoolean("loggedIN", false));
        click(menu, R.id.logoutTextView);
        confirm();
        assertReturnedToTheChoice(shadowOf(menu).getNextStartedActivity());
        waitFor(() -> server.deviceToken("1").isEmpty());
    }

    @Test
    public void staleSessionLogsOutAfterTheServersMessage() {
        logIn("fixed@lade.example", "fixed123");
        waitForDialogs();
        JSONObject elsewhere = post("signin", "email", "fixed@lade.example", "password", "fixed123", "type", "2");
        assertEquals(200, elsewhere.optInt("statusCode"));
        String message = postAsUser("getProfileInfo", "type", "2").optString("message");
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        waitFor(() -> message.equals(alertText()));
        confirm();
        assertReturnedToTheChoice(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void aMenuRestoredWithoutItsUserSendsBackToTheChoice() {
        signUpCitizen();
        GlobalDataSingleton.instance.setAppUser(null); // a new process, restored straight into the menu
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        assertEquals(str(R.string.emptyAppUser), message(alert()));
        waitForDialogs();
        alert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertReturnedToTheChoice(shadowOf(menu).getNextStartedActivity());
    }

    /** The start screen, opened from the given intent, shows the citizen/observer choice again. */
    static void assertReturnedToTheChoice(Intent started) {
        assertEquals(Splash.class.getName(), started.getComponent().getClassName());
        assertFalse(prefs().getBoolean("loggedIN", true));
        Splash splash = startApp(started);
        assertEquals(android.view.View.VISIBLE, splash.findViewById(R.id.logInControlsContainer).getVisibility());
    }
}
