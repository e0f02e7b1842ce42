/*
 * Holds the zone id and ad id of a request, with getters and setters. @SerializedName keeps the
 * JSON keys as adId and zoneId, and there is no toJson method here.
 */
package ir.tapsell.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model for ad request
 */
public class AdRequest {

    @SerializedName("adId")
    private String adId;

    @SerializedName("zoneId")
    private String zoneId;

    /**
     * Takes the zone first and the ad second; swapping the arguments would quietly store them in
     * the wrong fields.
     */
    public AdRequest(String zoneId, String adId) {
        setAdId(adId);
        setZoneId(zoneId);
    }

    /**
     * @return String : adId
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
     * @return String : zoneId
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
