/*
 * Wraps the Chartboost SDK in static calls. setupChartBoost saves the ids in the app's private
 * preferences, installs a delegate and starts the SDK once it is given an Activity.
 * requestChartBoostAd records the kind asked for and caches it, and showChartBoost shows whichever
 * kind was recorded last. The three public flags are state shared with the delegate: it sets a
 * flag to true when Chartboost reports that kind cached, and showing that kind sets it back to
 * false.
 */
package com.ixdanix.spilsdk.ads.chartboost;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * ChartBoost interstitials, videos and more-apps walls. The flags say which kinds are cached and
 * ready to show; the kind asked for last is the one shown.
 */
public class ChartBoostUtil {

    public static boolean isInterstitialEnabled = false;
    public static boolean isVideoEnabled = false;
    public static boolean isMoreAppsEnabled = false;

    /**
     * Every cache and show call uses this one location, so an ad cached here is the one found at
     * show time.
     */
    private static final String LOCATION = "Default";
    /**
     * Holds the last requested kind, lowercased and trimmed; it starts as "interstitial", so a
     * show before any request shows an interstitial.
     */
    private static String lastAdType = "interstitial";
    /**
     * Static, so startWithAppId runs at most once while this class stays loaded.
     */
    private static boolean started = false;

    /**
     * Keeps the ids for the next launch and starts ChartBoost once, with the host Activity.
     */
    public static void setupChartBoost(Context context, String appId, String appSignature) {
        LoggingUtil.v("Called ChartBoostUtil.setupChartBoost(Context context, String appId, String appSignature)");
        // The ids go into the preferences file named after the package; apply writes them in the
        // background.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("chartBoostAppId", appId).putString("chartBoostAppSignature", appSignature).apply();
        // A new delegate replaces the old one on every call, even when the SDK is not started
        // here.
        Chartboost.setDelegate(new ChartBoostDelegate());
        // With a non-Activity Context the start is skipped and started stays false, so a later
        // call with an Activity still starts the SDK.
        if (!started && context instanceof Activity) {
            Chartboost.startWithAppId((Activity) context, appId, appSignature);
            started = true;
        }
    }

    /**
     * Asks for all three kinds at once; each flag turns true only when the delegate reports that
     * kind cached.
     */
    public static void cacheChartBoostItems() {
        LoggingUtil.v("Called ChartBoostUtil.cacheChartBoostItems()");
        Chartboost.cacheInterstitial(LOCATION);
        Chartboost.cacheRewardedVideo(LOCATION);
        Chartboost.cacheMoreApps(LOCATION);
    }

    public static void requestChartBoostAd(Context context, String adType, boolean parentalGate) {
        LoggingUtil.v("Called ChartBoostUtil.requestChartBoostAd(Context context, String adType, boolean parentalGate)");
        LoggingUtil.d("ChartBoost " + adType + " requested, parental gate " + parentalGate);
        // adType must not be null; "MoreApps " becomes "moreapps", and any other value, such as
        // "video", falls through to the rewarded video branches here and in showChartBoost. The
        // context and parentalGate arguments are only logged.
        lastAdType = adType.toLowerCase().trim();
        if (lastAdType.equals("interstitial")) {
            Chartboost.cacheInterstitial(LOCATION);
        } else if (lastAdType.equals("moreapps")) {
            Chartboost.cacheMoreApps(LOCATION);
        } else {
            Chartboost.cacheRewardedVideo(LOCATION);
        }
    }

    public static void showChartBoost(Context context) {
        LoggingUtil.v("Called ChartBoostUtil.showChartBoost(Context context)");
        // Each branch clears its flag before showing, because the shown ad is used up; the
        // delegate sets the flag again after the next cache.
        if (lastAdType.equals("interstitial")) {
            isInterstitialEnabled = false;
            Chartboost.showInterstitial(LOCATION);
        } else if (lastAdType.equals("moreapps")) {
            isMoreAppsEnabled = false;
            Chartboost.showMoreApps(LOCATION);
        } else {
            isVideoEnabled = false;
            Chartboost.showRewardedVideo(LOCATION);
        }
    }

    /**
     * Ignores the location it is given and sets the flag for that kind of ad.
     */
    static class ChartBoostDelegate extends ChartboostDelegate {
        @Override
        public void didCacheInterstitial(String location) {
            isInterstitialEnabled = true;
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            isVideoEnabled = true;
        }

        @Override
        public void didCacheMoreApps(String location) {
            isMoreAppsEnabled = true;
        }
    }
}
