// Stand-in for Fast Android Networking's AndroidNetworking (com.amitshekhar.android:android-networking).
// Why: not served. initialize only keeps the application context; the app sends nothing through this library.
package com.androidnetworking;

import android.content.Context;

public final class AndroidNetworking {
    private static Context applicationContext;

    private AndroidNetworking() {
    }

    public static synchronized void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
