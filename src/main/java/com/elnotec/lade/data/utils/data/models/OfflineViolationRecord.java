/*
 * One violation report held offline: the violation, the district, station and center each by ID
 * and name, free comments, coordinates, and attached media.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OfflineViolationRecord implements Serializable
{

    /**
     * Boxed, so an absent ID reads back as null rather than zero.
     */
    @SerializedName("ID")
    public Integer ID;
    @SerializedName("ViolationID")
    public String ViolationID;

    @SerializedName("ViolationName")
    public String ViolationName;

    @SerializedName("DistrictID")
    public String DistrictID;

    @SerializedName("DistrictName")
    public String DistrictName;

    @SerializedName("StationID")
    public String StationID;

    @SerializedName("StationName")
    public String StationName;

    @SerializedName("CenterID")
    public String CenterID;

    @SerializedName("CenterName")
    public String CenterName;

    @SerializedName("ViolationComments")
    public String ViolationComments;

    /**
     * Latitude and longitude are kept as strings; any numeric use has to parse them.
     */
    @SerializedName("ViolationLAT")
    public String ViolationLAT;

    @SerializedName("ViolationLNG")
    public String ViolationLNG;

    /**
     * Media entries use HistoryMedia, not OfflineViolationMedia.
     */
    @SerializedName("MediaList")
    public List<HistoryMedia> MediaList;
}
