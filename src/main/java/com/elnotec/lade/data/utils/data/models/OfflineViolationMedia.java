/*
 * A media file path tagged photo or video; the field is lower-case mediaPath but reads the JSON
 * key MediaPath.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;
import com.elnotec.lade.data.utils.data.enums.ViolationMediaType;

import java.io.Serializable;

public class OfflineViolationMedia implements Serializable
{
    @SerializedName("MediaPath")
    public String mediaPath;
    @SerializedName("MediaType")
    public ViolationMediaType MediaType;
}
