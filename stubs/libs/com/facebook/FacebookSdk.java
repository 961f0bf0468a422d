// Stand-in for the Facebook SDK's FacebookSdk (com.facebook.android:facebook-core).
// Why: the real SDK needs a Facebook app id and Facebook's servers. sdkInitialize only keeps the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
