package com.elnotec.lade.Volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.elnotec.lade.net.StandardNetworkVolleySingleton;

/**
 * The request queue of the direct Volley requests: the IP lookup and the multipart uploads. It is
 * StandardNetworkVolleySingleton's queue, so the app runs one queue over one disk cache.
 * Callers set retry policy, caching and tag themselves.
 */
public class AppSingleton {

    private static AppSingleton mAppSingletonInstance;
    private Context mContext;

    private AppSingleton(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AppSingleton getInstance(Context context) {
        if (mAppSingletonInstance == null) {
            mAppSingletonInstance = new AppSingleton(context);
        }
        return mAppSingletonInstance;
    }

    public RequestQueue getRequestQueue() {
        return StandardNetworkVolleySingleton.getInstance(mContext).getRequestQueue();
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
