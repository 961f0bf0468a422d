/*
 * Pairs one question with one chosen answer, each by ID and description; OfflineFormOptions uses
 * the same four JSON keys.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FormAnswersAndQuestions implements Serializable {

    @SerializedName("QuestionID")
    public String QuestionID;

    @SerializedName("QuestionDesc")
    public String QuestionDesc;

    @SerializedName("AnswerID")
    public String AnswerID;

    @SerializedName("AnswerDesc")
    public String AnswerDesc;
}
