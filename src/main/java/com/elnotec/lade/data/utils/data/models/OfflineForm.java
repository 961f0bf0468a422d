/*
 * A form stored offline: station and observation IDs, a name, a details string, and the answered
 * questions as OfflineFormOptions in OptionsList.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OfflineForm implements Serializable
{

    @SerializedName("FormDetails")
    public String FormDetails;
    @SerializedName("FormStationID")
    public String FormStationID;
    @SerializedName("ObservationID")
    public String ObservationID;
    @SerializedName("OfflineFormName")
    public String OfflineFormName;
    @SerializedName("OptionsList")
    public List<OfflineFormOptions> OptionsList;
}
