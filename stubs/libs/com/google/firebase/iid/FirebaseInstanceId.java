// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid).
// Why: the real one needs Google's servers and an initialised Firebase app (getToken() would throw).
// getToken() returns a random UUID made once per installation and kept in the SharedPreferences file
// "firebase_iid_stand_in"; the application is found through android.app.ActivityThread.currentApplication().
// If no application can be found, a UUID kept for the life of the process is returned; it never throws.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "firebase_iid_stand_in";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String processToken;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        Context app = currentApplication();
        if (app == null) {
            if (processToken == null) processToken = UUID.randomUUID().toString();
            return processToken;
        }
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }
}
