/*
 * One past violation report with its location names, date, comments and a list of attached
 * HistoryMedia items; a HistorySection groups these by district.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HistoryReports implements Serializable
{
    @SerializedName("ID")
    public String ID;
    @SerializedName("Violation")
    public String Violation;
    @SerializedName("Country")
    public String Country;
    @SerializedName("City")
    public String City;
    @SerializedName("District")
    public String District;
    @SerializedName("Station")
    public String Station;
    @SerializedName("Center")
    public String Center;
    /**
     * The date stays a raw string; nothing here parses or checks its format.
     */
    @SerializedName("Date")
    public String Date;
    @SerializedName("Comments")
    public String Comments;
    @SerializedName("HistoryMedia")
    public List<HistoryMedia> HistoryMedia;

}
