/*
 * Snapshot of request counts and a validity window taken from a caching-strategy response, used to
 * decide whether another request may go out.
 */
package ir.tapsell.sdk.model2;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.network.suggestion.CachingStrategyResponse;

import java.io.Serializable;

public class RequestLimit implements Serializable {

    @SerializedName("doingCount")
    private int doingCount;
    @SerializedName("doneCount")
    private int doneCount;

    public boolean isSendRequest() {
        return sendRequest;
    }

    @SerializedName("validityCheckingTime")
    private long validityCheckingTime;
    @SerializedName("sendRequest")
    private boolean sendRequest;
    @SerializedName("validityInMillis")
    private long validityInMillis;

    /**
     * Stamps the current time as the start of the validity window.
     */
    public static RequestLimit create(CachingStrategyResponse suggestionResponse, int doingCount, int doneCount) {
        RequestLimit requestLimit = new RequestLimit();
        requestLimit.doingCount = doingCount;
        requestLimit.doneCount = doneCount;
        requestLimit.validityCheckingTime = System.currentTimeMillis();
        requestLimit.validityInMillis = suggestionResponse.getValidityInMillis();
        requestLimit.sendRequest = suggestionResponse.isSendRequest();
        return requestLimit;
    }

    /**
     * Returns false when either count exceeds the stored one, or while the validity window is
     * still open. Example: created at 1000 with validity 5000, it returns false at 3000 and true
     * from 6000 on, as long as the counts are within the limits.
     */
    public boolean isAllowed(int doingCount, int doneCount) {
        if (doingCount > this.doingCount || doneCount > this.doneCount) return false;
        if (validityCheckingTime + validityInMillis >  System.currentTimeMillis()) return false;
        else return true;
    }
}
