/*
 * Holds the completion state of one ad in a zone, with getters and setters for the ad id, the zone
 * id and the completed and rewarded flags. @SerializedName fixes the JSON keys used by Gson.
 * Without a toJson method, turning it into text is left to whoever holds it.
 */
package ir.tapsell.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model for ad completion status
 */
public class AdCompletionStatus {


    @SerializedName("adId")
    private String adId;

    @SerializedName("zoneId")
    private String zoneId;

    @SerializedName("completed")
    private boolean completed;

    @SerializedName("rewarded")
    private boolean rewarded;

    /**
     * Arguments run zone, ad, completed, rewarded. For example, (zone, ad, false, false) marks an
     * ad that neither finished nor rewarded.
     */
    public AdCompletionStatus(String zoneId, String adId, boolean completed, boolean rewarded) {
        setAdId(adId);
        setZoneId(zoneId);
        setCompleted(completed);
        setRewarded(rewarded);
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

    /**
     * @param completed
     */
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * @return String
     */
    public String getAdId() {
        return adId;
    }

    /**
     * @param adId
     */
    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * @param rewarded
     */
    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    /**
     * @return boolean
     */
    public boolean isCompleted() {
        return completed;
    }

    /**
     * @return boolean
     */
    public boolean isRewarded() {
        return rewarded;
    }
}
