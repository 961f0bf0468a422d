// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging).
// Why: the real client needs Google's servers and an initialised Firebase app; written from this app's callers only.
// Delivery: the host calls onMessageReceived(new RemoteMessage(title, body)) on the service directly, or starts
// the service with ACTION_MESSAGING_EVENT and the extras RemoteMessage.EXTRA_TITLE / EXTRA_BODY.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getStringExtra(RemoteMessage.EXTRA_TITLE),
                    intent.getStringExtra(RemoteMessage.EXTRA_BODY)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
