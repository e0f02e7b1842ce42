/*
 * Carries four Chartboost settings (an app id, an app signature, an ad type and a parental gate
 * flag) as a plain mutable holder: the constructor fills every field and logs a verbose trace, and
 * each setter replaces one field without checks.
 */
package com.ixdanix.spilsdk.events.response.providerObjects;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

public class ChartBoostObject {

    private String appId;
    private String appSignature;
    private String adType;
    private boolean parentalGate;

    /**
     * No argument is validated, so null strings are stored as given and come back unchanged from
     * the getters.
     */
    public ChartBoostObject(String appId, String appSignature, String adType, boolean parentalGate) {
        LoggingUtil.v("Called ChartBoostObject.constructor(String appId, String appSignature, String adType, boolean parentalGate)");
        this.appId = appId;
        this.appSignature = appSignature;
        this.adType = adType;
        this.parentalGate = parentalGate;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSignature() {
        return appSignature;
    }

    public void setAppSignature(String appSignature) {
        this.appSignature = appSignature;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public boolean isParentalGate() {
        return parentalGate;
    }

    public void setParentalGate(boolean parentalGate) {
        this.parentalGate = parentalGate;
    }


}
