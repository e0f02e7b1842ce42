/*
 * Collects the metadata headers attached to SDK requests. buildHeaders reads ids and tokens from
 * DeviceIdProvider, the measured speed from DownloadStats, the cache limit from CacheConfig and
 * the connection type from ConnectivityManager. It returns a fresh map on each call.
 * Authorization, user-id and customer-user-id are present only when their values are non-null.
 */
package ir.tapsell.sdk.network.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Pair;

import ir.tapsell.sdk.DeviceIdProvider;
import ir.tapsell.sdk.cache.CacheConfig;
import ir.tapsell.sdk.cache.DownloadStats;
import ir.tapsell.sdk.model.PlatformInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RequestHeaders {
    /**
     * Header names; buildHeaders reads these fields each time it runs.
     */
    public static String sdkVersion = "sdk-version";
    public static String sdkType = "sdk-type";
    public static String devPlatform = "dev-platform";
    public static String developerKey = "developer-key";
    public static String deviceModel = "device-model";
    public static String deviceImei = "device-imei";
    public static String deviceOs = "device-os";
    public static String deviceOsVersion = "device-os-version";
    public static String appPackageName = "app-package-name";
    public static String deviceClientDate = "device-client-date";
    public static String authorization = "authorization";
    public static String secretToken = "secret-token";
    public static String customerUserId = "customer-user-id";
    public static String networkType = "t-network-type";
    public static String networkBandwidth = "t-network-bandwidth";
    public static String networkCacheCapacity = "t-network-cache-capacity";
    public static String userId = "t-user-id";

    public static String osAndroid = "android";

    public static Map<String, String> buildHeaders(Context context) {
        // The device's own IMEI is out of an app's reach on current Android; the SDK's device id
        // stands in for it.
        String imei = DeviceIdProvider.getInstance().getDeviceId(context);
        String developerKey = DeviceIdProvider.getInstance().getDeveloperKey(context);
        String packageName = context.getPackageName();
        Map<String, String> headers = new HashMap<>();
        headers.put(RequestHeaders.sdkVersion, "3.0.10");
        headers.put(RequestHeaders.developerKey, developerKey);
        headers.put(RequestHeaders.deviceModel, getDeviceModel());
        // Joins the device id, the package name, the integer from hashSeed and the literal
        // "direct". If getDeveloperKey returns null, hashSeed throws a NullPointerException here.
        headers.put(RequestHeaders.deviceImei, imei + packageName + hashSeed(developerKey) + "direct");
        headers.put(RequestHeaders.deviceOs, RequestHeaders.osAndroid);
        headers.put(RequestHeaders.deviceOsVersion, String.valueOf(android.os.Build.VERSION.SDK_INT));
        headers.put(RequestHeaders.appPackageName, packageName);
        // Client clock in epoch milliseconds, so it differs on every call.
        headers.put(RequestHeaders.deviceClientDate, String.valueOf(System.currentTimeMillis()));
        headers.put(RequestHeaders.secretToken, getSecretToken(context));

        String accessToken = DeviceIdProvider.getInstance().getAccessToken(context);
        headers.put(RequestHeaders.sdkType, "video-sdk");
        headers.put(RequestHeaders.networkType, getNetworkType(context));
        // The same speed value feeds both the bandwidth header and the cache-percent calculation.
        long bandwidth = DownloadStats.getInstance().getSpeed();
        headers.put(RequestHeaders.networkBandwidth, String.valueOf(bandwidth));
        headers.put(RequestHeaders.networkCacheCapacity, String.valueOf(getCachePercent(context, bandwidth)));
        headers.put(RequestHeaders.devPlatform, PlatformInfo.getDevPlatform());
        if (accessToken != null) {
            // Added only when a token exists, with a lowercase "bearer " prefix.
            headers.put(RequestHeaders.authorization, "bearer " + accessToken);
        }
        String tapsellUserId = DeviceIdProvider.getInstance().getUserId(context);
        if (tapsellUserId != null) {
            headers.put(RequestHeaders.userId, tapsellUserId);
        }

        String customerUserId = DeviceIdProvider.getInstance().getCustomerUserId(context);
        if (customerUserId != null) {
            headers.put(RequestHeaders.customerUserId, customerUserId);
        }
        return headers;
    }

    /**
     * Turns the cache limit into a percentage between 10 and 100. Mode 0 gives 100, and mode 2
     * uses the limit directly as a percentage. Mode 1 gives the limit as a share of bandwidth: a
     * limit of 300 with bandwidth 1000 gives 300*100/1000 = 30.
     */
    private static long getCachePercent(Context context, long bandwidth) {
        Pair<Integer,Long> cacheConfig = CacheConfig.getLimit(context);
        long cachePercent = -1;
        if (cacheConfig != null) {
            if (cacheConfig.first == 0) {
                cachePercent = 100;
            } else if (cacheConfig.first == 2) {
                cachePercent = cacheConfig.second;
            } else if (cacheConfig.first == 1) {
                // Mode 1 needs a nonzero bandwidth; with 0 this long division throws
                // ArithmeticException. A limit above the bandwidth is capped at the bandwidth,
                // which gives 100.
                cachePercent = (cacheConfig.second > bandwidth ? bandwidth : cacheConfig.second) * 100 / bandwidth;
            }
            // Clamping also applies to an unknown mode, which keeps -1 and so becomes 10. A null
            // config skips clamping and returns 100.
            if (cachePercent < 10) {
                cachePercent = 10;
            } else if (cachePercent > 100) {
                cachePercent = 100;
            }
        } else {
            cachePercent = 100;
        }
        return cachePercent;
    }

    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive. With manufacturer "maker", model "maker X1" gives
        // "Maker X1", while model "X1" gives "Maker X1" built from both parts.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character; null or empty input gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Sums the character codes and returns the first nextInt of a Random seeded with that sum. The
     * same key therefore always gives the same number, and keys whose codes share a sum, such as
     * "ab" and "ba" (195), give equal results.
     */
    private static int hashSeed(String seed) {
        int sum = 0;
        for (int i = 0; i < seed.length(); ++i) {
            sum += seed.charAt(i);
        }
        return new Random(sum).nextInt();
    }

    private static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing network, or one that is neither connected nor connecting, reports "none".
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting())
            return "none";
        String type = "none";

        // Mobile subtypes map to "data" and Wi-Fi to "wifi"; any other type, such as ethernet,
        // stays "none".
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                type = "data";
                break;
            case ConnectivityManager.TYPE_WIFI:
                type = "wifi";
                break;
        }
        return type;
    }

    private static String getSecretToken(Context context) {
        return "YOUR_SECRET_TOKEN";
    }


}
