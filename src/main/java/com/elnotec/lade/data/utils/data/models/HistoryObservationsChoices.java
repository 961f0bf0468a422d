/*
 * A question's text and the option picked for it, both as plain strings.
 */
package com.elnotec.lade.data.utils.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HistoryObservationsChoices implements Serializable
{
        @SerializedName("Question")
        public String Question;
        @SerializedName("Option")
        public String Option;
}
