/*
 * Holds the zone id and ad id of a request and serialises them with GsonHelper's custom Gson into
 * an object keyed adId and zoneId. It has only setters, so its contents are read back only through
 * toJson.
 */
package ir.tapsell.sdk.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.utils.GsonHelper;

/**
 * Model for ad request
 */
public class AdRequestPayload {

    @SerializedName("adId")
    private String adId;

    @SerializedName("zoneId")
    private String zoneId;

    public AdRequestPayload(String zoneId, String adId) {
        setAdId(adId);
        setZoneId(zoneId);
    }

    /**
     * @return String
     */
    public String toJson() {
        // Gson reads the two private fields directly, so this output follows the @SerializedName
        // keys rather than any setter.
        Gson gson = GsonHelper.getCustomGson();
        return gson.toJson(this);
    }

    /**
     * @param adId
     */
    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * @param zoneId
     */
    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }
}
