/*
 * A district's ID and description pair, as Gson maps it from JSON.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DistrictModel implements Serializable {

    @SerializedName("DistrictID")
    public String DistrictID;

    @SerializedName("DistrictDesc")
    public String DistrictDesc;
}
