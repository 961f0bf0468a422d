/*
 * Reports whether the device has a connected active network. It uses one shared instance whose
 * context is replaced on every getInstance call, so getInstance must run before isOnline.
 */
package com.elnotec.lade.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check. Needs the ACCESS_NETWORK_STATE permission.
 */
public class AppStatus {

    private static final AppStatus instance = new AppStatus();
    private Context context;

    public static AppStatus getInstance(Context context) {
        // Keeping the application context avoids holding on to a caller's activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    //True when the active network is connected
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
