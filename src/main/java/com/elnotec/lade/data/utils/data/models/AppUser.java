/*
 * Holds a user's profile, location assignment, activity counts and token as Gson reads them from
 * JSON, and being Serializable it can be written whole with Java serialization. Every field is
 * public and mutable, and all but Type are strings, the counts included.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;
import com.elnotec.lade.data.utils.data.enums.UserType;

import java.io.Serializable;

public class AppUser implements Serializable
{

    @SerializedName("UserID")
    public String UserID;
    @SerializedName("FirstName")
    public String FirstName;
    @SerializedName("LastName")
    public String LastName;
    @SerializedName("Email")
    public String Email;
    @SerializedName("Phone")
    public String Phone;
    @SerializedName("StationID")
    public String StationID;
    @SerializedName("LocationID")
    public String LocationID;
    @SerializedName("StationName")
    public String StationName;
    @SerializedName("DistrictName")
    public String DistrictName;
    @SerializedName("DistrictID")
    public String DistrictID;
    @SerializedName("Type")
    public UserType Type;
    @SerializedName("ObservationsCount")
    public String ObservationCount;
    /**
     * Gson matches keys exactly, so this key's spelling, not the field name, decides what fills
     * ViolationsCount.
     */
    @SerializedName("VioaltionsCount")
    public String ViolationsCount;
    @SerializedName("Notifications")
    public String NotificationsCount;
    @SerializedName("UserToken")
    public String UserToken;
}
