/*
 * Gson fills type and payload from the JSON keys of the same names. A missing key leaves its field
 * null, because both are object types.
 */
package ir.tapsell.sdk.network.suggestion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-bound call-to-action action; both values may be null.
 */
public class Action implements Serializable {

    @SerializedName("type")
    private Integer type;

    @SerializedName("payload")
    private String payload;

    public Integer getType() {
        return type;
    }

    public String getPayload() {
        return payload;
    }
}
