package ir.tapsell.sdk.network.suggestion;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-bound answer about caching: whether to send the caching request, and for how long the
 * answer holds.
 */
public class CachingStrategyResponse {
    @SerializedName("validityInMillis")
    private long validityInMillis;

    @SerializedName("sendRequest")
    private boolean sendRequest;

    public long getValidityInMillis() {
        return validityInMillis;
    }

    public boolean isSendRequest() {
        return sendRequest;
    }
}
