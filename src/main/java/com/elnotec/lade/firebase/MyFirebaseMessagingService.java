/*
 * Relays each incoming push message to the rest of the app as an in-process broadcast carrying the
 * message's notification title and body.
 */
package com.elnotec.lade.firebase;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elnotec.lade.global.Constants;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    Map<String, String> data;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("LADE", "Triggered onMessageReceived");
        // Receivers must register for this action, and they read the extras under
        // Constants.Notification_Title and Notification_Body.
        Intent intent = new Intent(Constants.Notifications_Broadcast);
        try {
            // getNotification() is null for data-only messages, so the exception from the call
            // chain is caught and an empty string is sent instead; the body below works the same
            // way.
            intent.putExtra(Constants.Notification_Title, remoteMessage.getNotification().getTitle());
        } catch (Exception e) {
            intent.putExtra(Constants.Notification_Title, "");
        }

        try {
            intent.putExtra(Constants.Notification_Body, remoteMessage.getNotification().getBody());
        } catch (Exception e) {
            intent.putExtra(Constants.Notification_Body, "");
        }
        // LocalBroadcastManager delivers only to receivers registered inside this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }
}
