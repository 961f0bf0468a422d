/*
 * One notification's ID, title, date and message, plus a Read flag that stays false when the JSON
 * omits it.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationModel implements Serializable {

    @SerializedName("ID")
    public String ID;

    @SerializedName("Title")
    public String Title;

    @SerializedName("Date")
    public String Date;

    @SerializedName("Message")
    public String Message;

    @SerializedName("Read")
    public boolean Read;
}
