/*
 * Builds a multipart/form-data POST body in memory and passes the server's raw answer back
 * unchanged. getBody() asks the subclass for text fields through getParams() and for files through
 * getByteData(). It writes each one as a part opened by this request's boundary, text parts first,
 * then closes the body with the final delimiter. getBodyContentType() announces the same boundary,
 * so both must read the one per-instance value. The response goes unparsed to the listener given
 * at construction, with cache headers taken from it.
 */
package com.elnotec.lade.Volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * A multipart/form-data POST. Subclasses give the text parts through getParams() and the file parts
 * through getByteData(). The listener gets the raw NetworkResponse (status code and body bytes).
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private final String twoHyphens = "--";
    private final String lineEnd = "\r\n";
    /**
     * Set once per request object from the clock, so the Content-Type header and every part
     * delimiter in getBody() carry the same string.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final Charset utf8 = Charset.forName("UTF-8");

    private Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            // text parts; Volley's default getParams() is null
            Map<String, String> params = getParams();
            // The map's iteration order decides the order of the parts, so a LinkedHashMap keeps
            // the caller's order.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    buildTextPart(dos, entry.getKey(), entry.getValue());
                }
            }

            // file parts; the default getByteData() is null
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    // The argument order differs from buildTextPart: the DataPart comes before the
                    // field name.
                    buildDataPart(dos, entry.getValue(), entry.getKey());
                }
            }

            // close the multipart body
            dos.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes(utf8));

            // toByteArray returns everything written so far: the text parts, the file parts and
            // the closing delimiter.
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * File parts to send, keyed by form field name.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole NetworkResponse is the result, and the cache entry Volley may keep is derived
        // from its headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // Volley calls this on delivery once parseNetworkResponse has succeeded, and the listener
        // gets the status code and body bytes untouched.
        mListener.onResponse(response);
    }

    //Text is written as UTF-8 bytes, so Arabic values arrive intact
    private void buildTextPart(DataOutputStream dataOutputStream, String parameterName, String parameterValue) throws IOException {
        // For a field a with value b, this method writes: --apiclient-<millis>, then a CRLF, then
        // Content-Disposition with name "a", then the text/plain Content-Type, then an empty line,
        // then b followed by a CRLF.
        dataOutputStream.write((twoHyphens + boundary + lineEnd).getBytes(utf8));
        dataOutputStream.write(("Content-Disposition: form-data; name=\"" + parameterName + "\"" + lineEnd).getBytes(utf8));
        dataOutputStream.write(("Content-Type: text/plain; charset=UTF-8" + lineEnd).getBytes(utf8));
        dataOutputStream.write(lineEnd.getBytes(utf8));
        // The value's trailing CRLF sits before the next delimiter, or before the closing one if
        // this is the last part.
        dataOutputStream.write((parameterValue + lineEnd).getBytes(utf8));
    }

    private void buildDataPart(DataOutputStream dataOutputStream, DataPart dataFile, String inputName) throws IOException {
        dataOutputStream.write((twoHyphens + boundary + lineEnd).getBytes(utf8));
        dataOutputStream.write(("Content-Disposition: form-data; name=\"" +
                inputName + "\"; filename=\"" + dataFile.fileName + "\"" + lineEnd).getBytes(utf8));
        dataOutputStream.write(("Content-Type: " + dataFile.type + lineEnd).getBytes(utf8));
        dataOutputStream.write(lineEnd.getBytes(utf8));
        // The file bytes are written as they are, with no encoding, and are followed by a CRLF.
        dataOutputStream.write(dataFile.content);
        dataOutputStream.write(lineEnd.getBytes(utf8));
    }

    /**
     * One file part: its file name, bytes and MIME type.
     */
    public static class DataPart {
        /**
         * buildDataPart reads these fields directly. fileName goes into the filename attribute and
         * type into the part's Content-Type.
         */
        private String fileName;
        private byte[] content;
        private String type;

        public DataPart(String name, byte[] data, String mimeType) {
            fileName = name;
            content = data;
            type = mimeType;
        }
    }
}
