/*
 * Static entry points for non-native platforms: they gate calls on an Activity and the
 * READ_PHONE_STATE permission, and delegate to AdManager and DeviceIdProvider. requestAd refuses
 * until DeviceIdProvider reports an app key, then posts RequestAdRunnable to the main thread. That
 * runnable asks for the permission or goes straight to requestAdWithPermission, which serves a
 * cached ad through AdEventDispatcher or has AdManager fetch one. showAd finds its ad by id in a
 * map that only cacheAd fills, so an ad must be cached under that id before it can be shown.
 */
package ir.tapsell.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import ir.tapsell.sdk.listener.AdEventDispatcher;
import ir.tapsell.sdk.listener.PermissionDialogLauncher;
import ir.tapsell.sdk.listener.SuggestionFetchTask;
import ir.tapsell.sdk.log.CrashReporter;
import ir.tapsell.sdk.log.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TapsellExtraPlatforms implements NoProguardCordova {

    /**
     * Bound to the main looper, so posted work runs on the main thread whichever thread the
     * platform calls from.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that puts, gets and removes from different threads don't corrupt the
     * HashMap; an ad with an id already present replaces the earlier entry.
     */
    private static final Map<String, TapsellAd> cachedAds = Collections.synchronizedMap(new HashMap<String, TapsellAd>());

    /**
     * A null ad or an ad without an id is ignored, since it could not be found again by id.
     */
    public static void cacheAd(TapsellAd ad) {
        if (ad == null || ad.getId() == null) {
            return;
        }
        cachedAds.put(ad.getId(), ad);
    }

    /**
     * Removes whatever entry has this ad's id, even if it was stored from a different ad object
     * with the same id.
     */
    public static void removeCachedAd(TapsellAd ad) {
        if (ad == null || ad.getId() == null) {
            return;
        }
        cachedAds.remove(ad.getId());
    }

    public static void removeCachedAdWithId(String adId) {
        if (adId == null) {
            return;
        }
        cachedAds.remove(adId);
    }


    /**
     * The context and permission checks and the map lookup run on the calling thread; only
     * building the options and calling AdManager is deferred to the main thread, with no listener
     * passed.
     */
    public static void showAd(final Activity context, String adId, final boolean directShow, final boolean backDisabled, final int orientation, final boolean showDialogs) {
        if (context == null) {
            Logger.logError("Null context");
            return;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Logger.logError("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
            return;
        }
        // The ad is found by the id the platform was given when it became available; an unknown
        // id passes a null ad on, which AdManager reports as an error.
        final TapsellAd ad = cachedAds.get(adId);
        // showAd returns before the ad is shown; since the ad was read before posting, removing it
        // from the map in between doesn't stop this show.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                TapsellAdShowOptions showOptions = new TapsellAdShowOptions(directShow, backDisabled, orientation, showDialogs);
                AdManager.getInstance().showAd(context, ad, showOptions, null);
            }
        });
    }

    /**
     * Sets the logger flag and hands the same flag, with the activity, to DeviceIdProvider.
     */
    public static void setDebugMode(Activity context, boolean mode) {
        Logger.setEnabled(mode);
        DeviceIdProvider.getInstance().setDebugMode(context, mode);
    }

    public static boolean isDebugMode(Activity context) {
        return DeviceIdProvider.getInstance().isDebugMode(context);
    }


    /**
     * The application context is passed on; a null activity makes getApplicationContext throw
     * NullPointerException here.
     */
    public static void setAppUserId(Activity context, String appUserId) {
        DeviceIdProvider.getInstance().setAppUserId(context.getApplicationContext(),appUserId);
    }


    public static String getAppUserId(Activity context) {
        return DeviceIdProvider.getInstance().getAppUserId(context);
    }


    public static void setAutoHandlePermissions(Activity context, boolean autoHandle) {
        DeviceIdProvider.getInstance().setAutoHandlePermissions(context.getApplicationContext(),autoHandle);
    }

    /**
     * Returns false only for a null activity or a missing READ_PHONE_STATE permission, logging the
     * reason; otherwise it initializes DeviceIdProvider and then lets SuggestionFetchTask fetch if
     * due.
     */
    public static boolean initialize(Activity context, String appUserId) {
        if (context == null) {
            Logger.logError("Null context");
            return false;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Logger.logError("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
            return false;
        }
        final Context applicationContext = context.getApplicationContext();
        DeviceIdProvider.getInstance().initialize(applicationContext,appUserId);
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            SuggestionFetchTask.fetchIfDue(applicationContext);
        }
        return true;
    }

    /**
     * Both early failures log and notify the zone's listener through AdEventDispatcher before
     * returning false. True means only that the request was posted, not that an ad will arrive.
     */
    public static boolean requestAd(final Activity activity, final String zoneId, final boolean cacheAd) {
        if (activity == null) {
            String error = "Null context";
            Logger.logError(error);
            AdEventDispatcher.getInstance().notifyError(zoneId, error);
            return false;
        }
        if (DeviceIdProvider.getInstance().getAppKey(activity) == null) {
            String error ="Tapsell must be initialized before requesting ad";
            Logger.logError(error);
            AdEventDispatcher.getInstance().notifyError(zoneId,error);
            return false;
        }
        // cache type: 1 when caching is requested, 2 otherwise
        final TapsellAdRequestOptions options = new TapsellAdRequestOptions((cacheAd) ? 1 : 2);
        // Posted so that the permission dialog and the AdManager calls in RequestAdRunnable run on
        // the main thread.
        mHandler.post(new RequestAdRunnable(activity, zoneId, options));
        return true;
    }

    /**
     * Reached from RequestAdRunnable once the permission is held, either directly or after the
     * dialog grants it. An empty zone id becomes null, so "" and null look up and fetch the same
     * way: "" gives getCachedAd(context, null, null).
     */
    static void requestAdWithPermission(final Activity activity, String zoneId, final TapsellAdRequestOptions options) {
        if ("".equals(zoneId)) {
            Logger.logError("Empty zoneId was replaced with null.");
            zoneId = null;
        }
        TapsellAd cachedAd = AdManager.getCachedAd(activity.getApplicationContext(), zoneId, null);
        // A valid cached ad goes straight to the listener with no network request; otherwise
        // AdManager fetches with the given options.
        if (cachedAd != null) {
            Logger.logError("Ad is cached and valid! returning to listener");
            AdEventDispatcher.getInstance().notifyAdAvailable(zoneId, cachedAd);

        } else {
            Logger.logError("Ad is not cached :-( caching new ad");
            AdManager.requestAd(activity.getApplicationContext(),zoneId,options,null);
        }
        // Posted after either branch, so it runs on a later main-thread turn and only logs.
        mHandler.post(new RequestHandledRunnable());
    }

    /**
     * False for a null activity or a missing permission; otherwise AdManager decides with the
     * application context.
     */
    public static boolean isAdReadyToShow(final Activity context, String zoneId) {
        if (context == null) {
            Logger.logError("Null context");
            return false;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Logger.logError("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
            return false;
        } else {
            return AdManager.isAdReadyToShow(context.getApplicationContext(), zoneId);
        }
    }

    public static String getVersion() {
        return "3.0.10";
    }

    /**
     * The byte count is passed to AdManager unchanged; a null activity only logs.
     */
    public static void setMaxAllowedBandwidthUsage(Activity context, long bytes) {
        if (context == null) {
            Logger.logError("Null activity");
            return;
        }
        AdManager.setMaxAllowedBandwidthUsage(context.getApplicationContext(), bytes);
    }

    /**
     * The percentage is passed to AdManager unchanged; a null activity only logs.
     */
    public static void setMaxAllowedBandwidthUsagePercentage(Activity context, int percentage) {
        if (context == null) {
            Logger.logError("Null activity");
            return;
        }
        AdManager.setMaxAllowedBandwidthUsagePercentage(context.getApplicationContext(), percentage);
    }

    /**
     * A null activity only logs; otherwise AdManager is called with the application context.
     */
    public static void clearBandwidthUsageConstrains(Activity context){
        if (context == null) {
            Logger.logError("Null activity");
            return;
        }
        AdManager.clearBandwidthUsageConstrains(context.getApplicationContext());
    }

    /**
     * Holds the activity, zone id and options from requestAd until the main thread runs it.
     */
    static final class RequestAdRunnable implements Runnable {
        final Activity activity;
        final String zoneId;
        final TapsellAdRequestOptions options;
        RequestAdRunnable(Activity activity, String zoneId, TapsellAdRequestOptions options) {
            this.activity=activity;
            this.zoneId=zoneId;
            this.options=options;
        }

        @Override
        public void run() {
            try {
                // Checked again at run time, since the permission can change between requestAd and
                // this run.
                int permissionCheck = activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // The dialog is used only when auto-handling is on and the device is API 23 or
                    // later. In every other denied case the request just stops after logging, and
                    // the zone's listener is not notified.
                    if (DeviceIdProvider.getInstance().isAutoHandlePermissions(activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // 123 is the request code of the permission dialog
                        PermissionDialogLauncher.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 123, null, null, null, null, null, new PermissionDialogLauncher.ActionBlock() {

                            @Override
                            public void onPermissionGranted() {
                                // A grant continues exactly as the already-granted path below
                                // does.
                                TapsellExtraPlatforms.requestAdWithPermission(activity, zoneId, options);
                            }

                            @Override
                            public void onPermissionDenied(boolean deniedForever) {
                                // A denial is only logged; the request ends here.
                                Logger.logError("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
                            }
                        });
                    } else {
                        Logger.logError("Permission denied: " + Manifest.permission.READ_PHONE_STATE);
                    }
                } else {
                    TapsellExtraPlatforms.requestAdWithPermission(activity, zoneId, options);
                }
            } catch (Throwable th) {
                CrashReporter.report(th);
            }
        }
    }

    /**
     * Posted on the main thread once a request has been handed on, cached ad or not.
     */
    static final class RequestHandledRunnable implements Runnable {
        @Override
        public void run() {
            Logger.logWarning("Ad request handled");
        }
    }
}
