/*
 * One answered question of an OfflineForm, with IDs and descriptions for both the question and the
 * chosen answer.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OfflineFormOptions implements Serializable
{

    @SerializedName("QuestionID")
    public String QuestionID;
    @SerializedName("AnswerID")
    public String AnswerID;
    @SerializedName("QuestionDesc")
    public String QuestionDesc;
    @SerializedName("AnswerDesc")
    public String AnswerDesc;

}
