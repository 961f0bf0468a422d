/*
 * Applies a retry policy, a caching flag and a tag to each request, then adds it to the queue of
 * the shared StandardNetworkVolleySingleton. A StandardVolleyRequest is unwrapped to its inner
 * Volley Request first, so both overloads share one configuration path.
 */
package com.elnotec.lade.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.elnotec.lade.global.ContextUtility;
import com.elnotec.lade.global.GlobalDataSingleton;

public class VolleyRequestSender {
    ContextUtility contextUtility;
    int socketTimeout;
    String tag;
    boolean cacheRequests;

    /*
    * socketTimeout - in milliseconds
    * cacheRequests - whether Volley may cache the responses of sent requests
    * tag - tag set on every sent request
    * */
    public VolleyRequestSender(ContextUtility contextUtility, boolean cacheRequests, String tag, int socketTimeout) {
        this.contextUtility = contextUtility;
        this.socketTimeout = socketTimeout;
        this.tag = tag;
        this.cacheRequests = cacheRequests;
    }

    public void sendRequest(StandardVolleyRequest sVolleyRequest) {
        sendRequest(sVolleyRequest.request);
    }

    public void sendRequest(Request request) {
        // socketTimeout is the initial timeout in milliseconds; retry count and backoff use
        // Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(cacheRequests);
        // The same tag on every request lets the queue cancel them together by tag.
        request.setTag(tag);

        // The queue is looked up with the global application context, not with the stored
        // contextUtility.
        StandardNetworkVolleySingleton.getInstance(GlobalDataSingleton.instance.applicationContext).addToRequestQueue(request);
    }
}
