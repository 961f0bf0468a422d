/*
 * Reads a JSON envelope holding an integer statusCode and a data field into a typed holder. A 200
 * code puts data into the generic data slot; any other code treats data as an error message
 * string. The nested enum lists the known status codes and can test membership.
 */
package com.elnotec.lade.net;

import org.json.JSONObject;

public class StandardAPIResponse<K> {
    //{"statusCode" : 123, "data" : {...}}
    //{"statusCode" : 500, "data" : "Error message string" }

    private static final String JSON_DATA = "data";

    private K data;
    private int statusCode;
    /**
     * Set only when the status is not a success; stays null for 200 responses.
     */
    private String statusMessage;

    public enum StandardResponseStatus {
        STATUS_SUCCESS(200),

        STATUS_GENERAL_ERROR(400);

        private final int statusCode;

        public int getStatusCode() {
            return statusCode;
        }

        StandardResponseStatus(int statusCode) {
            this.statusCode = statusCode;
        }

        /**
         * Linear scan over the enum values: contains(400) is true, contains(500) is false.
         */
        public static boolean contains(int test) {

            for (StandardResponseStatus status : StandardResponseStatus.values()) {
                if (status.getStatusCode() == test) {
                    return true;
                }
            }

            return false;
        }
    }

    public K getData() {
        return data;
    }

    public void setData(K data) {
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return (statusCode == StandardResponseStatus.STATUS_SUCCESS.getStatusCode());
    }


    /**
     * Returns null instead of throwing when statusCode is missing or not an int, when data is
     * missing, or when an error's data is not a String, so callers must check for null.
     */
    public static <K> StandardAPIResponse<K> parseStandardAPIResponse(JSONObject jsonObject) {
        StandardAPIResponse<K> response = new StandardAPIResponse<K>();
        try {
            response.setStatusCode(jsonObject.getInt("statusCode"));

            // For {"statusCode":500,"data":"Error message string"} the message is set and data
            // stays null.
            if (response.isSuccess()) {
                //statusCode == 200
                response.setData((K) jsonObject.get(StandardAPIResponse.JSON_DATA));
            } else {
                //statusCode == error, the data field holds the error message
                response.setStatusMessage((String) jsonObject.get(StandardAPIResponse.JSON_DATA));
            }

            return response;
        } catch (Exception e) {
            return null;
        }
    }
}
