/*
 * Gson model for a creative's skip settings: the percentage at which skipping starts and a type
 * code, both null when their keys are absent.
 */
package ir.tapsell.sdk.network.suggestion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SkipConfig implements Serializable {

    @SerializedName("skipStartPercentage")
    private Integer skipStartPercentage;

    @SerializedName("type")
    private Integer type;

    public Integer getSkipStartPercentage() {
        return skipStartPercentage;
    }

    public Integer getType() {
        return type;
    }
}
