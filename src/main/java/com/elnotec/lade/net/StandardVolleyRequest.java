/*
 * Wraps a Volley Request built in the constructor as an anonymous subclass, leaving reply parsing
 * and body encoding to subclasses. A reply flows through getResponse, then preProcessResponse when
 * that succeeds, then deliverResponse, which calls onSuccessResponse or onErrorResponse and then
 * onAlwaysCallback. A transport failure goes through parseVolleyErrorStandard into onVolleyError
 * and then onAlwaysCallback. The parsed Response is kept in a shared field, and header and body
 * maps are handed straight to Volley.
 */
package com.elnotec.lade.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.utils.ActionResponse;
import com.elnotec.lade.global.GlobalDataSingleton;

import java.util.HashMap;
import java.util.Map;

public abstract class StandardVolleyRequest<T, K> {

    /*
     * header params and body params default to empty maps in the constructor when null
     * */

    public static final int STATUS_SUCCESS_CODE = 200;

    /**
     * Negative codes keep these apart from HTTP codes and from the positive VolleyErrorStatus
     * codes.
     */
    public enum StandardErrorStatus {
        STATUS_NON_STANDARD_RESPONSE_ERROR(-100),
        STATUS_JSON_DATA_PARSE_ERROR(-200),
        STATUS_GENERAL_ERROR(-300);

        private final int errorCode;

        StandardErrorStatus(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /**
     * These codes become the container's statusCode on transport failures; none equals 200, so
     * such containers never count as success.
     */
    public enum VolleyErrorStatus {
        CONNECTION_ERROR(1),
        AUTH_FAILURE_ERROR(2),
        CONNECTION_DELAY_ERROR(3),
        SERVER_ERROR(4),
        NETWORK_ERROR(5),
        PARSE_ERROR(6),
        GENERAL_ERROR(7);

        private final int errorCode;

        VolleyErrorStatus(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /*
     * T is the object the response is intended to be parsed into
     * K is an object used in the callback methods of the extended request
     * */
    public interface StandardVolleyRequestInterface<T, K> {
        /**
         * Called only for a successful getResponse result; whatever it returns is what Volley
         * delivers, so it can fill out, change statusCode, or return an error.
         */
        Response<ResponseContainer<T, K>> preProcessResponse(Response<ResponseContainer<T, K>> response);

        void onSuccessResponse(ResponseContainer<T, K> responseContainer);
        void onErrorResponse(ResponseContainer<T, K> responseContainer);
        void onVolleyError(ResponseContainer<T, K> responseContainer);
        void onAlwaysCallback();
    }

    /**
     * Written by parseNetworkResponse on each parse, so it holds the latest parsed result.
     */
    protected Response<ResponseContainer<T, K>> response;
    protected HashMap<String, String> headerParams;
    protected HashMap<String, String> bodyParams;
    protected StandardVolleyRequestInterface<T, K> requestInterface;
    /**
     * The Volley request that VolleyRequestSender configures and queues.
     */
    protected Request<ResponseContainer<T, K>> request;

    protected abstract Response<ResponseContainer<T, K>> getResponse(NetworkResponse response);

    protected abstract byte[] getRequestBody() throws AuthFailureError;
    protected abstract String getRequestBodyContentType();


    /**
     * NoConnectionError is a subclass of NetworkError in Volley, so it must be tested first or it
     * would map to NETWORK_ERROR. A null error fails every instanceof test and lands in
     * GENERAL_ERROR.
     */
    public static ActionResponse<VolleyErrorStatus> parseVolleyErrorStandard(VolleyError error) {

        try {
            ActionResponse<VolleyErrorStatus> response = new ActionResponse<>();
            if (error instanceof NoConnectionError) {
                response.setErrorText(GlobalDataSingleton.instance.applicationContext.getString(R.string.connError));
                response.setData(VolleyErrorStatus.CONNECTION_ERROR);
            } else if (error instanceof AuthFailureError) {
                response.setErrorText(GlobalDataSingleton.instance.applicationContext.getString(R.string.unexpectedError));
                response.setData(VolleyErrorStatus.AUTH_FAILURE_ERROR);
            } else if (error instanceof TimeoutError) {
                response.setErrorText(GlobalDataSingleton.instance.applicationContext.getString(R.string.connDelay));
                response.setData(VolleyErrorStatus.CONNECTION_DELAY_ERROR);
            } else if (error instanceof ServerError) {
                response.setErrorText(GlobalDataSingleton.instance.applicationContext.getString(R.string.errorServer));
                response.setData(VolleyErrorStatus.SERVER_ERROR);
            } else if (error instanceof NetworkError) {
                response.setErrorText(GlobalDataSingleton.instance.applicationContext.getString(R.string.unexpectedError));
                response.setData(VolleyErrorStatus.NETWORK_ERROR);
            } else if (error instanceof ParseError) {
                response.setErrorText(GlobalDataSingleton.instance.applicationContext.getString(R.string.unexpectedError));
                response.setData(VolleyErrorStatus.PARSE_ERROR);
            } else {
                response.setErrorText(GlobalDataSingleton.instance.applicationContext.getString(R.string.unexpectedError));
                response.setData(VolleyErrorStatus.GENERAL_ERROR);
            }

            return response;
        } catch (Exception e) {
            // Reached if building the result throws, for example when the application context is
            // not yet set.
            ActionResponse<VolleyErrorStatus> response = new ActionResponse<>();
            response.setErrorText(GlobalDataSingleton.instance.applicationContext.getString(R.string.unexpectedError));
            response.setData(VolleyErrorStatus.GENERAL_ERROR);

            return response;
        }

    }

    public StandardVolleyRequest(int requestMethod, String endpoint, HashMap<String, String> headerParams, final HashMap<String, String> postParams, StandardVolleyRequestInterface<T, K> requestInterface) {
        // Null maps are replaced with empty ones, so getHeaders never returns null to Volley.
        this.headerParams = (headerParams == null) ? new HashMap<String, String>() : headerParams;
        this.bodyParams = (postParams == null) ? new HashMap<String, String>() : postParams;
        this.requestInterface = requestInterface;

        this.request = new Request<ResponseContainer<T, K>>(requestMethod, endpoint, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No parsed input exists for a transport failure, so in is null.
                ResponseContainer<T, K> responseContainer = new ResponseContainer<>(null);
                ActionResponse<VolleyErrorStatus> parsedVolleyError = parseVolleyErrorStandard(error);
                try {
                    // For example, a TimeoutError gives CONNECTION_DELAY_ERROR, so statusCode
                    // becomes 3.
                    responseContainer.setStatusCode(parsedVolleyError.getData().getErrorCode());
                } catch (Exception e) {
                    // Used if the parsed result has no enum value.
                    responseContainer.setStatusCode(404);
                }

                try {
                    responseContainer.setStatusMessage(parsedVolleyError.getErrorText());
                } catch (Exception e) {
                    responseContainer.setStatusMessage("Unexpected Volley Error");
                }

                // Lets callers tell transport failures apart from server replies that carried an
                // error status.
                responseContainer.setVolleyError(true);

                requestInterface.onVolleyError(responseContainer);
                requestInterface.onAlwaysCallback();
            }
        }) {

            @Override
            protected Response<ResponseContainer<T, K>> parseNetworkResponse(final NetworkResponse networkResponse) {

                try {
                    response = getResponse(networkResponse);

                    // An error Response is returned unchanged, which Volley routes to the error
                    // listener above rather than to deliverResponse.
                    if (response.isSuccess()) {
                        //Request was successful. Parse data to Object specified
                        return requestInterface.preProcessResponse(response);
                    }
                } catch (Exception e) {
                    // Covers exceptions from getResponse and from preProcessResponse, including a
                    // success that preProcessResponse failed to handle.
                    response = Response.error(new VolleyError(GlobalDataSingleton.instance.applicationContext.getString(R.string.unexpectedError)));
                }

                return response;
            }

            @Override
            protected void deliverResponse(ResponseContainer<T, K> tResponseContainer) {
                // The container starts at 200, so it counts as success unless preProcessResponse
                // changed it; setStatusCode(400) there leads to onErrorResponse.
                if (tResponseContainer.isSuccess()) {
                    requestInterface.onSuccessResponse(tResponseContainer);
                } else {
                    requestInterface.onErrorResponse(tResponseContainer);
                }

                requestInterface.onAlwaysCallback();
            }

            @Override
            protected Map<String, String> getParams() {
                return bodyParams;
            }

            @Override
            public Map<String, String> getHeaders() {
                // The map is returned as is, so entries added before the request is sent are
                // included.
                return StandardVolleyRequest.this.headerParams;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {

                // The subclass decides the encoding: form pairs or raw JSON.
                return getRequestBody();
            }

            @Override
            public String getBodyContentType() {
                return getRequestBodyContentType();
            }
        };
    }

    /**
     * Carries the parsed input in, a caller-filled result out, and a status. A new container is a
     * success because statusCode starts at 200.
     */
    public static class ResponseContainer<T, K> {
        int statusCode = STATUS_SUCCESS_CODE;
        String statusMessage;
        boolean isVolleyError;
        T in;
        K out;

        public ResponseContainer(T in) {
            this.in = in;
        }

        public T getIn() {
            return in;
        }

        public void setIn(T in) {
            this.in = in;
        }

        public K getOut() {
            return out;
        }

        public void setOut(K out) {
            this.out = out;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        public void setStatusMessage(String statusMessage) {
            this.statusMessage = statusMessage;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public boolean isSuccess() {
            // Compares against 200, the same value as STATUS_SUCCESS_CODE.
            return (statusCode == StandardAPIResponse.StandardResponseStatus.STATUS_SUCCESS.getStatusCode());
        }

        public boolean isVolleyError() {
            return isVolleyError;
        }

        public void setVolleyError(boolean volleyError) {
            isVolleyError = volleyError;
        }
    }

}
