/*
 * Carries DFP ad settings (an ad unit id, an ad type and a map of custom targeting key/value
 * pairs), filled by a logging constructor and changed by setters.
 */
package com.ixdanix.spilsdk.events.response.providerObjects;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.Map;

public class DFPObject {

    private String adUnitId;
    private String adType;
    private Map<String, String> customTargeting;


    public DFPObject(String adUnitId, String adType, Map<String, String> customTargeting) {
        LoggingUtil.v("Called DFPObject.constructor(String adUnitId, String adType, Map<String, String> customTargeting)");
        this.adUnitId = adUnitId;
        this.adType = adType;
        // The map is stored by reference, not copied, so later changes the caller makes to it show
        // through getCustomTargeting, and a null map stays null.
        this.customTargeting = customTargeting;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public Map<String,String> getCustomTargeting() {
        return customTargeting;
    }

    public void setCustomTargeting(Map<String,String> customTargeting) {
        this.customTargeting = customTargeting;
    }

}
