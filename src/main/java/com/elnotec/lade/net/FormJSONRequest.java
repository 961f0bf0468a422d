/*
 * Builds a Volley request that sends its body params form-url-encoded and reads the reply as a
 * JSONObject wrapped in a ResponseContainer. The base class's inner Request calls getResponse
 * while parsing and calls getRequestBody and getRequestBodyContentType when sending. Any decoding
 * or JSON failure becomes a Response.error carrying the localized unexpectedError text.
 */
package com.elnotec.lade.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.elnotec.lade.R;
import com.elnotec.lade.global.GlobalDataSingleton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FormJSONRequest<K> extends StandardVolleyRequest<JSONObject, K>{
    public FormJSONRequest(int requestMethod, String endpoint, HashMap<String, String> headerParams, HashMap<String, String> postParams, StandardVolleyRequestInterface<JSONObject, K> requestInterface) {
        super(requestMethod, endpoint, headerParams, postParams, requestInterface);
    }

    @Override
    protected Response<ResponseContainer<JSONObject, K>> getResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, falling back to Volley's default
            // when the header names none.
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
            // Only the parsed input is set here; out stays null and statusCode stays 200 until
            // preProcessResponse changes them, and the cache entry comes from the response
            // headers.
            return Response.success(new ResponseContainer<>(new JSONObject(jsonString)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new VolleyError(GlobalDataSingleton.instance.applicationContext.getString(R.string.unexpectedError)));
        } catch (JSONException je) {
            return Response.error(new VolleyError(GlobalDataSingleton.instance.applicationContext.getString(R.string.unexpectedError)));
        } catch (Exception e ) {
            return Response.error(new VolleyError(GlobalDataSingleton.instance.applicationContext.getString(R.string.unexpectedError)));

        }
    }

    @Override
    protected byte[] getRequestBody() throws AuthFailureError {
        // form-encode the body params; request.getBody() delegates back here
        if (bodyParams.isEmpty()) {
            // A null body makes Volley send the request without a body.
            return null;
        }
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : bodyParams.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                // Every pair gets a trailing '&', so {a:"1", b:"x y"} encodes as "a=1&b=x+y&", in
                // HashMap iteration order.
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always present on Java platforms, so this branch is not expected to run.
            throw new RuntimeException("Encoding not supported: UTF-8", e);
        }
    }

    @Override
    protected String getRequestBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }
}
