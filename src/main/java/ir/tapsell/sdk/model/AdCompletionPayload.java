/*
 * Carries an ad's zone id, ad id and its completed and rewarded flags, and turns them into JSON
 * through GsonHelper's custom Gson. It has setters but no getters, so its values leave the object
 * only through toJson. The JSON keys come from @SerializedName, so renaming a Java field does not
 * change the output.
 */
package ir.tapsell.sdk.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.utils.GsonHelper;

/**
 * Model for ad completion
 */
public class AdCompletionPayload {


    @SerializedName("adId")
    private String adId;

    @SerializedName("zoneId")
    private String zoneId;

    @SerializedName("completed")
    private boolean completed;

    @SerializedName("rewarded")
    private boolean rewarded;

    /**
     * zoneId comes first, the reverse of the field order, so callers must pass the zone before the
     * ad. The two booleans are independent of each other.
     */
    public AdCompletionPayload(String zoneId, String adId, boolean completed, boolean rewarded) {
        setAdId(adId);
        setZoneId(zoneId);
        setCompleted(completed);
        setRewarded(rewarded);
    }

    /**
     * @return String
     */
    public String toJson() {
        // Gson reads the private fields by reflection; the setters play no part in serialisation.
        Gson gson = GsonHelper.getCustomGson();
        return gson.toJson(this);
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
}
