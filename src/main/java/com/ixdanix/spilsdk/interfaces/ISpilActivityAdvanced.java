package com.ixdanix.spilsdk.interfaces;

/**
 * Adds the ad-module entry points to the base activity contract. The ad-module start calls come
 * before requestAd, playVideo and playMoreApps.
 */
public interface ISpilActivityAdvanced extends ISpilActivity {

    /**
     *Starts the DFP video ads module.
     */
    void startDFP(String adUnitId);

    /**
     * Starts the Fyber ads module.
     */
    void startFyber(String appId, String securityToken);

    /**
     * Starts the Chartboost ads module.
     */
    void startChartBoost(String appId, String appSignature);

    /**
     * Requests a ChartBoost ad.
     */
    void requestAd(String provider, String adType, boolean parentalGate);

    /**
     * Request a DFP video ad
     */
    void playVideo();

    /**
     * Request a DFP More Apps Ad.
     */
    void playMoreApps();

}
