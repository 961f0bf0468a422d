/*
 * Exercises the main menu and the custom views it uses, with the user state kept in the harness's
 * preferences and in GlobalDataSingleton. Online, the drawer counts and status come from the
 * server's profile answer; offline, the menu shows values stored at log-in. Log-out, a session
 * replaced by another sign-in, and a menu created without an app user must each end on Splash,
 * with loggedIN false and the log-in controls shown. The last test runs DigitalClock,
 * CustomViewPager, CustomScrollSpeedScrollView and ContextUtility's delayed progress on a bare
 * activity.
 */
package com.elnotec.lade.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnotec.lade.AppHarness;
import com.elnotec.lade.R;
import com.elnotec.lade.global.ContextUtility;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.ui.activities.MainMenu;
import com.elnotec.lade.ui.activities.Splash;
import com.elnotec.lade.ui.views.CustomScrollSpeedScrollView;
import com.elnotec.lade.ui.views.CustomViewPager;
import com.elnotec.lade.ui.views.DigitalClock;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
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
        // One violation is reported first so that the history count is non-zero; the count must
        // equal violations plus observations from the profile, which is 1 for this new citizen.
        JSONObject report = postAsUser("reportViolation", "type", "1", "violationID", "1", "locationID", "1", "lat", "33.9", "lng", "35.5");
        assertEquals(200, report.optInt("statusCode"));
        JSONObject profile = postAsUser("getProfileInfo", "type", "1").optJSONObject("data");
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        String notifications = profile.optString("notifications");
        // The notifications count is filled in only when the profile request answers, so the test
        // waits for it instead of reading it right after setup.
        waitFor(() -> notifications.equals(text(menu, R.id.notificationsCount)));
        assertEquals(String.valueOf(profile.optInt("violations") + profile.optInt("observations")), text(menu, R.id.historyItemsCount));
        assertEquals("1", text(menu, R.id.historyItemsCount));
        assertEquals(str(R.string.online), text(menu, R.id.statusTextView));
    }

    @Test
    public void offlineMenuUsesTheStoredLogInAndShowsAMobileObserversDistrict() {
        logIn("mobile@lade.example", "mobile123");
        // Offline, the menu must show the notifications count stored in preferences and the mobile
        // observer's district; the district is read from the server afterwards only as the
        // expected value.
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
        // A fixed observer's location line joins district and station with a spaced dash.
        assertEquals(data.optJSONObject("district").optString("district") + " - " + data.optJSONObject("station").optString("station"),
                text(menu, R.id.userLocationtextView));
    }

    @Test
    public void dateLineShowsTodayAndTheGeoLookupsPlace() {
        // Clears the place first so that the wait below only ends once a lookup during the app
        // start has filled it in again.
        GlobalDataSingleton.instance.setCityAndCountry("");
        logIn("fixed@lade.example", "fixed123");
        Splash splash = startApp(null);
        waitFor(() -> !GlobalDataSingleton.instance.getCityAndCountry().isEmpty());
        MainMenu menu = next(splash, MainMenu.class);
        // Formats the date with an Arabic locale as abbreviated weekday, two-digit day and
        // abbreviated month; the place text is appended directly, with no separator.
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
        // The device token must first reach the server, so that its later emptying shows the
        // log-out removed it.
        String device = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> device.equals(server.deviceToken("1")));
        click(menu, R.id.logoutTextView);
        assertEquals(str(R.string.confirm_logout), alertText());
        // button2 is the dialog's negative button; declining starts nothing and leaves loggedIN
        // true.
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
        // A second sign-in with the same account replaces the session the app holds; the profile
        // answer for the old session carries the message the menu must show before it logs out.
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
        // Clearing the in-memory user while the preferences still say logged in reproduces a new
        // process restored straight into the menu.
        GlobalDataSingleton.instance.setAppUser(null); // a new process, restored straight into the menu
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        assertEquals(str(R.string.emptyAppUser), message(alert()));
        waitForDialogs();
        // Clicks the positive button directly and idles the main looper, so the Splash start is
        // queued before it is read.
        alert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertReturnedToTheChoice(shadowOf(menu).getNextStartedActivity());
    }

    /** The start screen, opened from the given intent, shows the citizen/observer choice again. */
    static void assertReturnedToTheChoice(Intent started) {
        assertEquals(Splash.class.getName(), started.getComponent().getClassName());
        // A default of true means a loggedIN key that is missing also fails, so the log-out must
        // have written false.
        assertFalse(prefs().getBoolean("loggedIN", true));
        // Starting the app with that intent must land on the log-in choice rather than skipping
        // past it.
        Splash splash = startApp(started);
        assertEquals(android.view.View.VISIBLE, splash.findViewById(R.id.logInControlsContainer).getVisibility());
    }

    /** The menu's clock and the other custom views and the progress helper, each on a plain screen. */
    @Test
    public void clockPagerScrollViewAndDelayedProgress() {
        Activity a = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(a);
        a.setContentView(root);
        DigitalClock clock = new DigitalClock(a);
        root.addView(clock);
        root.removeView(clock); // detached and attached again within a tick: still one tick every 800 ms
        root.addView(clock);
        int[] ticks = {0};
        clock.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { ticks[0]++; }
        });
        // 8000 ms at one text change every 800 ms gives exactly 10 changes; a clock ticking twice
        // per interval would count 20.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertEquals(10, ticks[0]);

        StringBuilder got = new StringBuilder(); // a swipe out only from the last page, and a tap with a little jitter
        CustomViewPager pager = new CustomViewPager(a);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 2; }
            public boolean isViewFromObject(View v, Object o) { return v == o; }
        });
        pager.setOnSwipeOutListener(new CustomViewPager.OnSwipeOutListener() {
            public void onSwipeOutAtEnd() { got.append("end "); }
            public void onSwipeLeft() { got.append("left "); }
            public void onTouch() { got.append("tap "); }
        });
        // Each pair is the start page and the x of the up event after a down at x 500. Page 0
        // moved to 100 reports nothing, page 0 moved to 495 counts as a tap, and page 1, the last
        // of two, moved to 100 reports the swipe out at the end.
        for (float[] swipe : new float[][]{{0, 100}, {0, 495}, {1, 100}}) {
            pager.setCurrentItem((int) swipe[0]);
            pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 10, 0));
            pager.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, swipe[1], 10, 0));
        }
        assertEquals("tap end ", got.toString());

        CustomScrollSpeedScrollView scroll = new CustomScrollSpeedScrollView(a); // scrolls with no finish listener set
        scroll.addView(new View(a), new ViewGroup.LayoutParams(100, 2000));
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 500);
        // Passes as long as a smooth scroll over a child taller than the 500 px viewport runs
        // without throwing.
        scroll.customSmoothScrollBy(0, 100);

        ContextUtility utility = new ContextUtility(a); // cleanup drops a delayed progress dialog
        utility.progressDialog = new Dialog(a);
        // The dialog would show after 500 ms; cleanup runs first, and a full second of main-looper
        // time shows the delayed show never happens.
        utility.showProgressDelayed(500);
        utility.cleanup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(utility.progressDialog.isShowing());
    }
}
