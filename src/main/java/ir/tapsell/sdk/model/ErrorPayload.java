/*
 * Holds an error message and its zone id, and serialises them with GsonHelper's custom Gson into
 * JSON keyed error and zoneId. With only setters available, its values are read back through
 * toJson alone.
 */
package ir.tapsell.sdk.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.utils.GsonHelper;

/**
 * Model for error payload
 */
public class ErrorPayload {


    @SerializedName("error")
    private String error;

    @SerializedName("zoneId")
    private String zoneId;

    public ErrorPayload(String zoneId, String error) {
        setError(error);
        setZoneId(zoneId);
    }

    /**
     * @return String
     */
    public String toJson() {
        // Gson picks up the private fields by reflection, so any field added here will appear in
        // the JSON too.
        Gson gson = GsonHelper.getCustomGson();
        return gson.toJson(this);
    }

    /**
     * @param error
     */
    public void setError(String error) {
        this.error = error;
    }

    /**
     * @param zoneId
     */
    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }
}
