// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging).
// Why: the real client needs Google's servers; here the host builds a message with new RemoteMessage(title, body).
// With title and body both null it is a data-only message: getNotification() returns null.
package com.google.firebase.messaging;

public class RemoteMessage {
    /** Intent extras read by FirebaseMessagingService.onStartCommand. */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BODY = "body";

    private final Notification notification;

    public RemoteMessage(String title, String body) {
        notification = (title == null && body == null) ? null : new Notification(title, body);
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
