/*
 * One selectable option, by ID and description, listed under an ObservationQuestionsModel.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ObservationQuestionOptionsModel implements Serializable {

    @SerializedName("OptionID")
    public String OptionID;

    @SerializedName("OptionDesc")
    public String OptionDesc;
}
