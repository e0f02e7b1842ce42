/*
 * Holds the zone id and ad id for a fetch, with getters and setters. The fields map to the JSON
 * keys zoneId and adId, and the class has no serialisation method of its own.
 */
package ir.tapsell.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model for ad fetch request
 */
public class AdFetchRequest {


    @SerializedName("adId")
    private String adId;

    @SerializedName("zoneId")
    private String zoneId;

    /**
     * The zone comes first even though the setters run ad first; the order of the two calls has no
     * effect.
     */
    public AdFetchRequest(String zoneId, String adId) {
        setAdId(adId);
        setZoneId(zoneId);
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
