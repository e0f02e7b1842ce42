/*
 * Holds an advertising identifier and a limit-ad-tracking flag, both nullable. The constructor
 * fills them through the public setters, and UserExtraInfo carries one instance in its adInfo
 * field.
 */
package ir.tapsell.sdk.network.requestmodels;

import ir.tapsell.sdk.NoProguard;

public class AdInfo implements NoProguard {
    private String advertisingId;
    private Boolean limitAdTrackingEnabled;

    /**
     * Package-private, so only classes in this package can build one; either argument may be null.
     */
    AdInfo(String advertisingId, Boolean limitAdTrackingEnabled){
        this.setAdvertisingId(advertisingId);
        this.setLimitAdTrackingEnabled(limitAdTrackingEnabled);
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public Boolean getLimitAdTrackingEnabled() {
        return limitAdTrackingEnabled;
    }

    public void setLimitAdTrackingEnabled(Boolean limitAdTrackingEnabled) {
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }
}
