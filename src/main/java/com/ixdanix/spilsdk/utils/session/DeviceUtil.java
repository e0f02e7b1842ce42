package com.ixdanix.spilsdk.utils.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.UUID;

/**
 * Keeps the play session in the app's preferences: its id and start time while one is open, and
 * the total time the game has been open over all sessions.
 */
public class DeviceUtil {

    /**
     * Opens a session unless one is open already.
     */
    public static void startSession(Context context) {
        LoggingUtil.v("Called DeviceUtil.startSession(Context context)");
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        if (prefs.getString("sessionId", null) == null) {
            prefs.edit().putString("sessionId", UUID.randomUUID().toString())
                    .putLong("sessionStart", System.currentTimeMillis()).apply();
        }
    }

    /**
     * Closes the open session and adds its length to the total time open.
     */
    public static void stopSession(Context context) {
        LoggingUtil.v("Called DeviceUtil.stopSession(Context context)");
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        if (prefs.getString("sessionId", null) != null) {
            prefs.edit().putLong("totalTimeOpen", getTotalTimeOpen(context))
                    .remove("sessionId").remove("sessionStart").apply();
        }
    }

    /**
     * Milliseconds the game has been open, the open session included.
     */
    public static long getTotalTimeOpen(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        long total = prefs.getLong("totalTimeOpen", 0);
        if (prefs.getString("sessionId", null) != null) {
            total += System.currentTimeMillis() - prefs.getLong("sessionStart", System.currentTimeMillis());
        }
        return total;
    }

    public static String getSessionId(Context context) {
        return context.getSharedPreferences(context.getPackageName(), 0).getString("sessionId", null);
    }
}
