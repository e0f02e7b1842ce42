/*
 * Holds an error returned for a zone, with getters and setters for the message and the zone id.
 * The JSON keys are fixed by @SerializedName, and the class does no JSON work itself.
 */
package ir.tapsell.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model for error response
 */
public class ErrorResponse {


    @SerializedName("error")
    private String error;

    @SerializedName("zoneId")
    private String zoneId;

    /**
     * Expects the zone first and the error second, matching the other error models.
     */
    public ErrorResponse(String zoneId, String error) {
        setError(error);
        setZoneId(zoneId);
    }

    /**
     * @return String
     */
    public String getError() {
        return error;
    }

    /**
     * @param error
     */
    public void setError(String error) {
        this.error = error;
    }

    /**
     * @return String
     */
    public String getZoneId() {
        return zoneId;
    }

    /**
     * @param zoneId
     */
    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }
}
