/*
 * Stand-in for the Chartboost ad SDK's com.chartboost.sdk.Chartboost (an ad service, not rebuilt
 * here). Once started with an app id, each ad asked for is cached at once and reported to the
 * delegate; a shown ad stays on screen until back is pressed. Each call logs a line under the tag
 * "Chartboost".
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost
{
    private static final String TAG = "Chartboost";
    private static String appId;
    private static ChartboostDelegate delegate;
    private static boolean adOnScreen;

    public static void startWithAppId(Activity activity, String id, String signature)
    {
        appId = id;
        Log.i(TAG, "startWithAppId(" + id + ")");
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate)
    {
        delegate = chartboostDelegate;
    }

    public static void cacheInterstitial(String location)
    {
        if (cache("interstitial", location))
            delegate.didCacheInterstitial(location);
    }

    public static void cacheRewardedVideo(String location)
    {
        if (cache("rewarded video", location))
            delegate.didCacheRewardedVideo(location);
    }

    public static void cacheMoreApps(String location)
    {
        if (cache("more apps", location))
            delegate.didCacheMoreApps(location);
    }

    private static boolean cache(String kind, String location)
    {
        Log.i(TAG, "cache " + kind + " at " + location + (appId == null ? ": not started" : ""));
        return appId != null && delegate != null;
    }

    public static void showInterstitial(String location)
    {
        show("interstitial", location);
    }

    public static void showRewardedVideo(String location)
    {
        show("rewarded video", location);
    }

    public static void showMoreApps(String location)
    {
        show("more apps", location);
    }

    private static void show(String kind, String location)
    {
        Log.i(TAG, "show " + kind + " at " + location);
        adOnScreen = appId != null;
    }

    /** Closes the ad on screen, if there is one; returns whether the back press was used. */
    public static boolean onBackPressed()
    {
        boolean closed = adOnScreen;
        adOnScreen = false;
        Log.i(TAG, "onBackPressed() " + (closed ? "closed the ad" : "no ad"));
        return closed;
    }

    public static void onCreate(Activity activity)
    {
        Log.i(TAG, "onCreate");
    }

    public static void onStart(Activity activity)
    {
        Log.i(TAG, "onStart");
    }

    public static void onResume(Activity activity)
    {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity)
    {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Activity activity)
    {
        Log.i(TAG, "onStop");
    }
}
