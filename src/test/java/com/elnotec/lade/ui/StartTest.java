/*
 * Robolectric tests of the ways Splash can start the app: a first launch showing the log-in
 * choice, a fresh log-in, a stored log-in after the in-memory user is cleared, and a launch from a
 * notification carrying a targetID extra.
 */
package com.elnotec.lade.ui;

import android.content.Intent;
import android.view.View;

import com.elnotec.lade.AppHarness;
import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.enums.UserType;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.ui.activities.MainMenu;
import com.elnotec.lade.ui.activities.Notifications;
import com.elnotec.lade.ui.activities.Splash;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppHarness {

    @Test
    public void firstLaunchShowsTheChoice() {
        Splash splash = startApp(null);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.logInControlsContainer).getVisibility());
        // On a first launch Splash stays open and starts no other screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void observerLogInOpensTheMainMenu() {
        MainMenu menu = logIn("fixed@lade.example", "fixed123");
        assertEquals(View.VISIBLE, menu.findViewById(R.id.observeElectionsRelativeLayout).getVisibility());
    }

    @Test
    public void storedLogInOpensTheMainMenuOnTheNextStart() {
        logIn("mobile@lade.example", "mobile123");
        GlobalDataSingleton.instance.setUserType(null); // a new process: only the preferences remain
        GlobalDataSingleton.instance.setAppUser(null);
        // With a stored log-in, Splash moves on to MainMenu by itself and finishes.
        Splash splash = startApp(null);
        MainMenu menu = next(splash, MainMenu.class);
        assertTrue(splash.isFinishing());
        // The user type is rebuilt from the preferences alone.
        assertEquals(UserType.MobileObserver, GlobalDataSingleton.instance.getUserType());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.observeElectionsRelativeLayout).getVisibility());
    }

    @Test
    public void notificationLaunchOpensNotifications() {
        Splash splash = startApp(new Intent().putExtra("targetID", "7"));
        next(splash, Notifications.class);
        // A notification launch skips the log-in choice.
        assertNotEquals(View.VISIBLE, splash.findViewById(R.id.logInControlsContainer).getVisibility());
    }
}
