/*
 * Wraps Fyber ads. startFyber starts the SDK, requestFyberAd records the kind and asks for it, and
 * showFyber shows the last requested kind. Each request or show passes a new FyberCallback. Its
 * onAdAvailable sets the flag for that kind to true, and showing clears it again. Its onRewarded
 * can show a toast, depending on the static notifyUserOnReward setting.
 */
package com.ixdanix.spilsdk.ads.fyber;

import android.content.Context;
import android.widget.Toast;

import com.fyber.Fyber;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.Map;

/**
 * Fyber interstitials and videos. The flags say which kinds are ready to show; the kind asked for
 * last is the one shown.
 */
public class FyberUtil {

    public static boolean isInterstitialEnabled = false;
    public static boolean isVideoEnabled = false;

    /**
     * Read by every callback at the moment a reward arrives, so a change applies to callbacks
     * already passed to Fyber.
     */
    private static boolean notifyUserOnReward = false;
    /**
     * Kept exactly as passed, without trimming or lowercasing, because showFyber hands it back to
     * Fyber unchanged.
     */
    private static String lastAdType = "interstitial";

    public static void setNotifyUserOnReward(boolean notify) {
        notifyUserOnReward = notify;
    }

    public static void startFyber(Context context, String appId, String token, Map<String, String> customTargeting) {
        LoggingUtil.v("Called FyberUtil.startFyber(Context context, String appId, String token, Map<String, String> customTargeting)");
        Fyber.start(context, appId, token, customTargeting);
    }

    public static void requestFyberAd(Context context, String adType) {
        LoggingUtil.v("Called FyberUtil.requestFyberAd(Context context, String adType)");
        lastAdType = adType;
        Fyber.requestAd(context, adType, new FyberCallback(context));
    }

    public static void showFyber(Context context) {
        LoggingUtil.v("Called FyberUtil.showFyber(Context context)");
        // Anything other than "interstitial" (in any case, with spaces trimmed) counts as video,
        // so "rewarded" clears isVideoEnabled.
        if (isInterstitial(lastAdType)) {
            isInterstitialEnabled = false;
        } else {
            isVideoEnabled = false;
        }
        Fyber.showAd(context, lastAdType, new FyberCallback(context));
    }

    /**
     * Throws NullPointerException for a null adType; " Interstitial " matches.
     */
    private static boolean isInterstitial(String adType) {
        return adType.toLowerCase().trim().equals("interstitial");
    }

    static class FyberCallback implements Fyber.AdCallback {
        /**
         * Kept so that onRewarded has a Context for its toast.
         */
        final Context context;

        FyberCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onAdAvailable(String adType) {
            LoggingUtil.d("Fyber " + adType + " available");
            // As in showFyber, any kind other than interstitial sets the video flag.
            if (isInterstitial(adType)) {
                isInterstitialEnabled = true;
            } else {
                isVideoEnabled = true;
            }
        }

        @Override
        public void onAdNotAvailable(String adType) {
            // The flags are left unchanged, so a kind reported available earlier stays marked
            // ready.
            LoggingUtil.d("Fyber " + adType + " not available");
        }

        @Override
        public void onRewarded(String adType) {
            LoggingUtil.d("Fyber " + adType + " reward granted");
            if (notifyUserOnReward) {
                Toast.makeText(context, "You have earned your reward!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
