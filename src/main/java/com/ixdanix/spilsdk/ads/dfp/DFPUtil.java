/*
 * Drives one DFP interstitial. startDFP builds it for an ad unit and keeps the targeting map,
 * requestDFPAd loads it with that map as custom targeting, and showDFP shows it if it has loaded.
 * Nothing in this class sets the two flags to true; showDFP clears both.
 */
package com.ixdanix.spilsdk.ads.dfp;

import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.Map;

/**
 * DoubleClick for Publishers interstitials. The flags tell the SDK which kind of DFP ad was asked
 * for; showing the ad uses it up.
 */
public class DFPUtil {

    public static boolean isInterstitialEnabled = false;
    public static boolean isVideoEnabled = false;

    /**
     * Null until startDFP runs; each call to startDFP replaces it with a fresh, unloaded ad.
     */
    private static PublisherInterstitialAd interstitialAd;
    private static Map<String, String> customTargeting;

    public static void startDFP(Context context, String adUnitId, Map<String, String> targeting) {
        LoggingUtil.v("Called DFPUtil.startDFP(Context context, String adUnitId, Map<String, String> customTargeting)");
        interstitialAd = new PublisherInterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        // The map is kept as given, so later changes made to it show up in the next request.
        customTargeting = targeting;
    }

    public static void requestDFPAd() {
        LoggingUtil.v("Called DFPUtil.requestDFPAd()");
        // Called before startDFP, this only logs and loads nothing.
        if (interstitialAd == null) {
            LoggingUtil.d("DFP ad requested before DFP was started");
            return;
        }
        PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
        // A null map gives a request with no custom targeting; each entry becomes one key/value
        // pair.
        if (customTargeting != null) {
            for (Map.Entry<String, String> entry : customTargeting.entrySet()) {
                request.addCustomTargeting(entry.getKey(), entry.getValue());
            }
        }
        interstitialAd.loadAd(request.build());
    }

    public static void showDFP(Context context) {
        LoggingUtil.v("Called DFPUtil.showDFP(Context context)");
        // Both flags are cleared even when no ad is loaded and nothing is shown.
        isInterstitialEnabled = false;
        isVideoEnabled = false;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            LoggingUtil.d("DFP ad not loaded");
        }
    }
}
