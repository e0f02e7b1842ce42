/*
 * Holds an error text and a zone id, each with a getter and setter, under the JSON keys error and
 * zoneId. It has no method of its own for turning itself into text.
 */
package ir.tapsell.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model for error report
 */
public class ErrorReport {


    @SerializedName("error")
    private String error;

    @SerializedName("zoneId")
    private String zoneId;

    /**
     * Takes the zone before the error; both values are stored as given.
     */
    public ErrorReport(String zoneId, String error) {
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
