/*
 * One past observation as returned in JSON: its title, place fields, comments and answer date,
 * with the chosen question-and-option pairs held in AnswersList under the JSON key Answers.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HistoryObservations implements Serializable
{
    @SerializedName("ID")
    public String ID;
    @SerializedName("Title")
    public String Title;
    @SerializedName("City")
    public String City;
    @SerializedName("Country")
    public String Country;
    @SerializedName("Station")
    public String Station;
    @SerializedName("District")
    public String District;
    @SerializedName("Comments")
    public String Comments;
    @SerializedName("AnswerDate")
    public String AnswerDate;
    @SerializedName("Answers")
    public List<HistoryObservationsChoices> AnswersList;
}
