/*
 * Forwards each load progress change of a WebView to the listener given at construction, before
 * the default handling runs.
 */
package com.elnotec.lade.utils;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes the WebView's load progress (0 to 100) to a ProgressListener.
 */
public class MyWebChromeClient extends WebChromeClient {

    private ProgressListener mListener;

    public MyWebChromeClient(ProgressListener listener) {
        mListener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // A null listener makes this throw on the first progress event.
        mListener.onUpdateProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }

    public interface ProgressListener {
        void onUpdateProgress(int progressValue);
    }
}
