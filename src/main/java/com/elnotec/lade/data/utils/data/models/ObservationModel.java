/*
 * An observation type's ID and title, plus an item color kept as a string; nothing here parses or
 * checks the color.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ObservationModel implements Serializable {

    @SerializedName("ObservationID")
    public String ObservationID;

    @SerializedName("ObservationTitle")
    public String ObservationTitle;

    @SerializedName("ObservationItemColor")
    public String ObservationItemColor;
}
