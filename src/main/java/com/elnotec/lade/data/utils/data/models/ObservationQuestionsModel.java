/*
 * One observation question with its selectable options; the Java field is
 * ObservationQuestionsOptions while the JSON key is ObservationQuestionOptions.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ObservationQuestionsModel implements Serializable {

    @SerializedName("ObservationQuestionID")
    public String ObservationQuestionID;

    @SerializedName("ObservationQuestionDesc")
    public String ObservationQuestionDesc;

    @SerializedName("ObservationQuestionOptions")
    public List<ObservationQuestionOptionsModel> ObservationQuestionsOptions;
}
