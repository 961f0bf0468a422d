/*
 * Builds a Volley request whose body is a JSONObject sent as raw UTF-8 JSON, and whose reply is
 * parsed into a JSONObject inside a ResponseContainer. The body lives in jsonParams rather than
 * the base class's form map. Parsing failures become Response.error with the localized
 * unexpectedError text.
 */
package com.elnotec.lade.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.elnotec.lade.R;
import com.elnotec.lade.global.GlobalDataSingleton;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RawJSONRequest<K> extends StandardVolleyRequest<JSONObject, K> {
    JSONObject jsonParams;

    public RawJSONRequest(int requestMethod, String endpoint, HashMap<String, String> headerParams, JSONObject postParams, StandardVolleyRequestInterface<JSONObject, K> requestInterface) {

        // Passing null makes the base class hold an empty form map, so the body comes only from
        // jsonParams.
        super(requestMethod, endpoint, headerParams, null, requestInterface);
        // Body sent by getRequestBody; it can be replaced through setJSONParams before Volley
        // reads the body.
        this.jsonParams = postParams;
    }

    @Override
    protected Response<ResponseContainer<JSONObject, K>> getResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
            // out is left null for preProcessResponse to fill.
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

    public JSONObject getJSONParams() {
        return jsonParams;
    }

    public void setJSONParams(final JSONObject params) {
        this.jsonParams = params;
    }

    @Override
    protected byte[] getRequestBody() {
        // jsonParams must be non-null by the time Volley asks for the body, since toString is
        // called on it directly.
        return jsonParams.toString().getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected String getRequestBodyContentType() {
        return "application/json; charset=UTF-8";
    }
}
