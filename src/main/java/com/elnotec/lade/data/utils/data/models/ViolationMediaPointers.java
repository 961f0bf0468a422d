/*
 * Tracks one chosen media file: path, size, name, type, upload progress and status, animation
 * length and a load flag.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;
import com.elnotec.lade.data.utils.data.enums.ViolationMediaType;

import java.io.Serializable;

public class ViolationMediaPointers implements Serializable {

    @SerializedName("MediaPath")
    public String MediaPath;

    @SerializedName("mediaSize")
    public String mediaSize;

    @SerializedName("mediaName")
    public String mediaName;

    @SerializedName("MediaType")
    public ViolationMediaType MediaType;

    /**
     * Boxed, so progress and hasLoaded can be null, while HasFinishedUpload and AnimationDuration
     * default to false and 0.
     */
    @SerializedName("ProgressValue")
    public Integer ProgressValue;

    @SerializedName("HasFinishedUpload")
    public boolean HasFinishedUpload;

    @SerializedName("AnimationDuration")
    public long AnimationDuration;

    @SerializedName("hasLoaded")
    public Boolean hasLoaded;
}
