/*
 * Groups past reports and observations under one district name; either list stays null if the JSON
 * omits its key.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HistorySection implements Serializable
{
    @SerializedName("SectionDistrict")
    public String SectionDistrict;
    @SerializedName("ReportsList")
    public List<HistoryReports> ReportsList;
    @SerializedName("ObservationsList")
    public List<HistoryObservations> ObservationsList;
}
