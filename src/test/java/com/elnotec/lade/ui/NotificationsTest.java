/*
 * Checks the notifications list against the server's getNotifications answer: row text, unread
 * rows coloured with unreadColor, marking one read by tapping it, and clearing all. readFlags
 * turns the server's current list into a string of R and U characters, so each step can be checked
 * against the server's state as well as the screen. The stale-session test opens four menu screens
 * in turn with an invalid token and checks that each shows the server's message and returns to
 * Splash.
 */
package com.elnotec.lade.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnotec.lade.R;
import com.elnotec.lade.ui.activities.Guides;
import com.elnotec.lade.ui.activities.History;
import com.elnotec.lade.ui.activities.MainMenu;
import com.elnotec.lade.ui.activities.Notifications;
import com.elnotec.lade.ui.activities.Pages;
import com.elnotec.lade.ui.activities.Splash;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends MenuHarness {

    static boolean unread(RecyclerView list, int position) {
        // A row is unread only when its background is a ColorDrawable of exactly unreadColor; any
        // other colour counts as read, and a background of another drawable type throws
        // ClassCastException.
        return ((ColorDrawable) row(list, position).getBackground()).getColor() == list.getContext().getColor(R.color.unreadColor);
    }

    /** The server's read flags of the user's notifications, newest first. */
    static String readFlags() throws Exception {
        JSONArray list = postAsUser("getNotifications").getJSONArray("data");
        StringBuilder s = new StringBuilder();
        // For example, a list whose first entry is unread and second is read gives UR.
        for (int i = 0; i < list.length(); i++) s.append(list.getJSONObject(i).getBoolean("Read") ? 'R' : 'U');
        return s.toString();
    }

    @Test
    public void listMarkOneReadAndClearAll() throws Exception {
        MainMenu menu = signUpCitizen();
        Notifications screen = open(menu, R.id.notificationsRelativeLayout, Notifications.class);
        // A new citizen starts with two notifications, both unread.
        RecyclerView list = rows(screen, R.id.notificationsRecyclerView, 2);
        JSONArray sent = postAsUser("getNotifications").getJSONArray("data");
        assertEquals(sent.getJSONObject(0).getString("Title"), text(row(list, 0), R.id.notificationTitle));
        assertEquals(sent.getJSONObject(1).getString("Message"), text(row(list, 1), R.id.notificationBody));
        assertTrue(unread(list, 0) && unread(list, 1));

        // Tapping the second row marks only that one read, both on screen and on the server.
        row(list, 1).performClick();
        waitFor(() -> !unread(rows(screen, R.id.notificationsRecyclerView, 2), 1));
        assertTrue(unread(list, 0));
        assertEquals("UR", readFlags());

        // a tap on a row of the refreshed list before the next frame lays it out again does nothing
        View first = row(list, 0);
        // Pausing the choreographer holds back the next frame, so after the clear the list has no
        // bound holders while the old row view can still be clicked; that click must be ignored.
        ShadowChoreographer.setPaused(true);
        click(screen, R.id.clearNotifications);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) == null);
        first.performClick();
        ShadowChoreographer.setPaused(false);
        // Once frames resume, the clear shows up as both rows read on screen and on the server.
        ObserveTest.settle();
        waitFor(() -> !unread(rows(screen, R.id.notificationsRecyclerView, 2), 0));
        assertEquals("RR", readFlags());

        // read as the server now sends it
        RecyclerView again = rows(open(menu, R.id.notificationsRelativeLayout, Notifications.class), R.id.notificationsRecyclerView, 2);
        // The reopened screen must show both rows read, which shows the read state comes from the
        // server's answer.
        assertFalse(unread(again, 0) || unread(again, 1));
    }

    @Test
    public void clearAfterAFailedLoadSendsNothing() {
        MainMenu menu = signUpCitizen();
        waitForDialogs();
        // The open and the clear run inside AccountTest.through, given null; waiting for dialogs
        // before the tap makes the clear follow the load's outcome.
        AccountTest.through(null, () -> {
            Notifications screen = open(menu, R.id.notificationsRelativeLayout, Notifications.class);
            waitForDialogs();
            click(screen, R.id.clearNotifications);
        });
    }

    @Test
    public void staleSessionShowsTheServersMessageAndLogsOut() throws Exception {
        MainMenu menu = signUpCitizen();
        waitForDialogs(); // the menu's profile answer would store a valid token again
        // Replacing the stored token makes the first request of each screen answer with the
        // message fetched just below.
        prefs().edit().putString("userToken", "stale").commit();
        String expected = postAsUser("getNotifications").getString("message");
        Object[][] screens = {{R.id.notificationsRelativeLayout, Notifications.class}, {R.id.historyRelativeLayout, History.class},
                {R.id.electionGuideRelativeLayout, Guides.class}, {R.id.aboutTextView, Pages.class}};
        for (Object[] entry : screens) {
            @SuppressWarnings("unchecked") Class<? extends Activity> type = (Class<? extends Activity>) entry[1];
            // loggedIN is set again before each screen, because the previous screen's log-out
            // cleared it.
            prefs().edit().putBoolean("loggedIN", true).commit();
            Activity screen = open(menu, (Integer) entry[0], type);
            AlertDialog dialog = alert();
            // The screen's class name is the assertion message, so a failure names the screen.
            assertEquals(type.getSimpleName(), expected, message(dialog));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Confirming the dialog must start Splash and clear loggedIN, for each of the four
            // screens.
            assertEquals(Splash.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertFalse(prefs().getBoolean("loggedIN", true));
        }
    }
}
