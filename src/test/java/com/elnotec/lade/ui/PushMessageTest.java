/*
 * Sends push messages through the Firebase messaging service under Robolectric and checks how the
 * screen in front reacts. A message with a title raises a dialog whose "show all" button opens
 * Notifications. A data-only message makes an open Notifications list fetch again. push idles the
 * main looper so that whatever the service posts has run before the checks.
 */
package com.elnotec.lade.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.elnotec.lade.R;
import com.elnotec.lade.firebase.MyFirebaseMessagingService;
import com.elnotec.lade.ui.activities.MainMenu;
import com.elnotec.lade.ui.activities.Notifications;
import com.elnotec.lade.ui.activities.ObserveElections;
import com.google.firebase.messaging.RemoteMessage;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushMessageTest extends MenuHarness {

    static void push(String title, String body) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(title, body));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A push while the screen is in front: its dialog carries the title and body, and "show all" opens Notifications. */
    static void pushOver(Activity screen) {
        // Title and body carry the screen's class name, so each dialog is tied to the screen it
        // appeared over.
        String title = "t-" + screen.getLocalClassName(), body = "b-" + screen.getLocalClassName();
        push(title, body);
        AlertDialog dialog = alert();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(body, message(dialog));
        assertEquals(screen.getString(R.string.showAll), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the click's task has run, next checks that Notifications was started from this
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        next(screen, Notifications.class);
    }

    @Test
    public void aPushShowsItsDialogOverTheMenuAndOverObserveElections() {
        MainMenu menu = logIn("fixed@lade.example", "fixed123");
        pushOver(menu);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu); // as when a screen opens over it
        // With the menu paused, this push must show its dialog over ObserveElections instead.
        pushOver(open(menu, R.id.observeElectionsRelativeLayout, ObserveElections.class));
    }

    @Test
    public void aPushRefetchesAnOpenNotificationsList() throws Exception {
        MainMenu menu = signUpCitizen();
        Notifications screen = open(menu, R.id.notificationsRelativeLayout, Notifications.class);
        // Of the two rows, row 0 starts unread.
        assertTrue(NotificationsTest.unread(rows(screen, R.id.notificationsRecyclerView, 2), 0));
        // Marking the newest notification read directly on the server changes nothing on screen
        // until the list fetches again.
        String newest = postAsUser("getNotifications").getJSONArray("data").getJSONObject(0).getString("ID");
        postAsUser("readNotifications", new JSONObject("{notifications:['" + newest + "']}"));
        push(null, null); // a data-only message
        // Only the refetch triggered by the push can clear row 0's unread mark, while row 1 stays
        // unread.
        waitFor(() -> !NotificationsTest.unread(rows(screen, R.id.notificationsRecyclerView, 2), 0));
        assertTrue(NotificationsTest.unread(rows(screen, R.id.notificationsRecyclerView, 2), 1));
    }
}
