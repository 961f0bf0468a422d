/*
 * Groups offline violation records and offline forms under one district name, the way
 * HistorySection groups history items.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OfflineSection implements Serializable
{
    @SerializedName("SectionDistrictName")
    public String SectionDistrictName;
    @SerializedName("OfflineViolations")
    public List<OfflineViolationRecord> OfflineViolations;
    @SerializedName("OfflineForms")
    public List<OfflineForm> OfflineForms;
}
