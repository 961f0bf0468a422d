/*
 * Describes one guide item from JSON: title, description, location, date and link as strings, plus
 * a GuideType for photo, video or PDF.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;
import com.elnotec.lade.data.utils.data.enums.GuideType;

import java.io.Serializable;

public class GuideModels implements Serializable {

    @SerializedName("GuideID")
    public String GuideID;

    @SerializedName("GuideTitle")
    public String GuideTitle;

    @SerializedName("GuideDesc")
    public String GuideDesc;

    @SerializedName("GuideLocation")
    public String GuideLocation;

    /**
     * Gson leaves this null when the JSON value matches no GuideType constant.
     */
    @SerializedName("GuideType")
    public GuideType GuideType;

    @SerializedName("GuideDate")
    public String GuideDate;

    @SerializedName("GuideLink")
    public String GuideLink;
}
