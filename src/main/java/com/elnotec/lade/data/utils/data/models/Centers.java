/*
 * One center within a station, tied back to it through StationID; Stations holds these in
 * CentersList.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Centers implements Serializable {

    @SerializedName("CenterID")
    public String CenterID;

    @SerializedName("CenterName")
    public String CenterName;

    @SerializedName("StationID")
    public String StationID;
}
