/*
 * One media item by ID, type string and link; HistoryReports and OfflineViolationRecord both reuse
 * it.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HistoryMedia implements Serializable {

    @SerializedName("ID")
    public String ID;

    @SerializedName("Type")
    public String Type;

    @SerializedName("Link")
    public String Link;
}
