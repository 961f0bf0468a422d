/*
 * One static text page with ID, title and content, and a PagesType saying whether it is about,
 * privacy or terms.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;
import com.elnotec.lade.data.utils.data.enums.PagesType;

import java.io.Serializable;

public class PagesModel implements Serializable {

    @SerializedName("ID")
    public String ID;

    @SerializedName("Title")
    public String Title;

    @SerializedName("Content")
    public String Content;

    @SerializedName("Type")
    public PagesType Type;
}
