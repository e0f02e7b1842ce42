package com.ixdanix.spilsdk.utils.logging;

import android.util.Log;

import java.util.ArrayDeque;

/**
 * Writes the SDK's log lines to the Android log under the tag "SpilSDK" and keeps the latest ones
 * in memory, so the game can read them back with getLog.
 */
public class LoggingUtil {

    private static final String TAG = "SpilSDK";
    private static final int MAX_LINES = 500;
    private static final ArrayDeque<String> lines = new ArrayDeque<String>();

    public static void v(String message) {
        log(Log.VERBOSE, "V", message);
    }

    public static void d(String message) {
        log(Log.DEBUG, "D", message);
    }

    public static void i(String message) {
        log(Log.INFO, "I", message);
    }

    public static void w(String message) {
        log(Log.WARN, "W", message);
    }

    public static void e(String message) {
        log(Log.ERROR, "E", message);
    }

    /**
     * The oldest line is dropped once MAX_LINES are kept.
     */
    private static synchronized void log(int priority, String level, String message) {
        Log.println(priority, TAG, message);
        if (lines.size() == MAX_LINES) {
            lines.removeFirst();
        }
        lines.addLast(level + "/" + TAG + ": " + message);
    }

    public static synchronized void clearLog() {
        lines.clear();
    }

    public static synchronized String getLog() {
        StringBuilder log = new StringBuilder();
        for (String line : lines) {
            log.append(line).append('\n');
        }
        return log.toString();
    }
}
