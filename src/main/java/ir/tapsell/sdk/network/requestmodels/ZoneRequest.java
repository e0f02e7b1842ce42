/*
 * Request body for one zone. The zone ID and requested cache type are fixed by the constructor,
 * and final suggestion states plus device info are attached through setters before Gson serializes
 * the request under the listed keys.
 */
package ir.tapsell.sdk.network.requestmodels;

import com.google.gson.annotations.SerializedName;

public class ZoneRequest {
    @SerializedName("zoneId")
    private String zoneId;

    @SerializedName("finalStatesRequest")
    private FinalStatesRequest finalStatesRequest;

    @SerializedName("userExtraInfo")
    private UserExtraInfo userExtraInfo;

    @SerializedName("clientRequestedCacheType")
    private Integer clientRequestedCacheType;

    /**
     * The int cache type is boxed into the Integer field, so it is never null, while
     * finalStatesRequest and userExtraInfo stay null unless set.
     */
    public ZoneRequest(String zoneId, int clientRequestedCacheType) {
        this.zoneId = zoneId;
        this.clientRequestedCacheType = clientRequestedCacheType;
    }

    public void setFinalStatesRequest(FinalStatesRequest finalStatesRequest) {
        this.finalStatesRequest = finalStatesRequest;
    }

    public void setUserExtraInfo(UserExtraInfo userExtraInfo) {
        this.userExtraInfo = userExtraInfo;
    }
}
