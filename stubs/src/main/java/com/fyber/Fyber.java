/*
 * Stand-in for the Fyber ad SDK (an ad service, not rebuilt here). Once started with an app id, an
 * ad of any type asked for is available at once; showing a video grants its reward. Each call logs
 * a line under the tag "Fyber".
 */
package com.fyber;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Fyber
{
    public interface AdCallback
    {
        void onAdAvailable(String adType);

        void onAdNotAvailable(String adType);

        void onRewarded(String adType);
    }

    private static final String TAG = "Fyber";
    private static String appId;

    public static void start(Context context, String id, String securityToken, Map<String, String> customParameters)
    {
        appId = id;
        Log.i(TAG, "start(" + id + ", " + customParameters + ")");
    }

    public static void requestAd(Context context, String adType, AdCallback callback)
    {
        Log.i(TAG, "requestAd(" + adType + ")" + (appId == null ? ": not started" : ""));
        if (appId != null)
            callback.onAdAvailable(adType);
        else
            callback.onAdNotAvailable(adType);
    }

    public static void showAd(Context context, String adType, AdCallback callback)
    {
        Log.i(TAG, "showAd(" + adType + ")");
        if (appId != null && "video".equalsIgnoreCase(adType))
            callback.onRewarded(adType);
    }
}
