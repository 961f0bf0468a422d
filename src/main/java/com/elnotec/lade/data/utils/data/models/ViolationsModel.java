/*
 * A violation kind by ID and description, as Gson maps it from JSON.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ViolationsModel implements Serializable {

    @SerializedName("ViolationID")
    public String ViolationID;

    @SerializedName("ViolationDesc")
    public String ViolationDesc;
}
