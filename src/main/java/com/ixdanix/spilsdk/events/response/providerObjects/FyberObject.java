package com.ixdanix.spilsdk.events.response.providerObjects;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.Map;

/**
 * Holds the Fyber settings handed to the ads module: the app, its token, the ad type and key-value
 * targeting pairs.
 */
public class FyberObject {

    private String appId;
    private String token;
    private String adType;
    private Map<String, String> customTargeting;

    public FyberObject(String appId, String token, String adType, Map<String, String> customTargeting) {
        LoggingUtil.v("Called FyberObject.constructor(String appId, String token, String adType, Map<String, String> customTargeting)");
        this.appId = appId;
        this.token = token;
        this.adType = adType;
        this.customTargeting = customTargeting;
    }

    public String getAppId() {
        return appId;
    }

    public String getToken() {
        return token;
    }

    public String getAdType() {
        return adType;
    }

    public Map<String, String> getCustomTargeting() {
        return customTargeting;
    }
}
