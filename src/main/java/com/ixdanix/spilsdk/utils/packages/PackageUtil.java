package com.ixdanix.spilsdk.utils.packages;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the cross-promotion packages as one raw JSON string, {"packages":[...],"promotions":[...]},
 * under the "Packages" key in the app's package-named shared preferences, as ConfigUtil keeps the
 * game config.
 */
public class PackageUtil {

    /**
     * Asks the server for the packages; they arrive later as a package response.
     */
    public static void requestPackages(Context context) {
        LoggingUtil.v("Called PackageUtil.requestPackages(Context context)");
        Event event = new Event();
        event.setName("requestPackages");
        SpilSdk.getInstance(context).trackEvent(event, null);
    }

    public static void processPackageJSON(String packageJSON, Context context) {
        LoggingUtil.v("Called PackageUtil.processPackageJSON(String packageJSON, Context context)");
        if (packageJSON != null) {
            context.getSharedPreferences(context.getPackageName(), 0).edit().putString("Packages", packageJSON).apply();
        }
    }

    /**
     * All packages as a JSON array, or null when none are stored.
     */
    public static String getAllPackages(Context context) {
        LoggingUtil.v("Called PackageUtil.getAllPackages(Context context)");
        JSONArray packages = stored(context, "packages");
        return packages == null ? null : packages.toString();
    }

    public static String getPackage(Context context, String packageId) {
        LoggingUtil.v("Called PackageUtil.getPackage(Context context, String packageId)");
        return find(stored(context, "packages"), packageId);
    }

    public static String getPromotion(Context context, String packageId) {
        LoggingUtil.v("Called PackageUtil.getPromotion(Context context, String packageId)");
        return find(stored(context, "promotions"), packageId);
    }

    private static JSONArray stored(Context context, String list) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        String packageJSON = prefs.getString("Packages", null);
        if (packageJSON == null) {
            return null;
        }
        try {
            return new JSONObject(packageJSON).optJSONArray(list);
        } catch (JSONException e) {
            LoggingUtil.e("Stored packages are not JSON: " + e.getMessage());
            return null;
        }
    }

    /**
     * The entry whose "packageId" is the given one, or null.
     */
    private static String find(JSONArray entries, String packageId) {
        if (entries == null) {
            return null;
        }
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry != null && entry.optString("packageId").equals(packageId)) {
                return entry.toString();
            }
        }
        return null;
    }
}
