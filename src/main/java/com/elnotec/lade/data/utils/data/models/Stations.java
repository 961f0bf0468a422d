/*
 * One station with its district name and the centers under it; each Centers entry also repeats the
 * StationID.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Stations implements Serializable {

    @SerializedName("StationID")
    public String StationID;

    @SerializedName("StationName")
    public String StationName;

    @SerializedName("DistrictName")
    public String DistrictName;

    @SerializedName("CentersList")
    public List<Centers> CentersList;
}
