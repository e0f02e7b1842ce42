package ir.tapsell.sdk.log;

import android.util.Log;

/**
 * Reports errors the SDK recovered from. They are only logged; reporting never throws, and a null
 * error is ignored.
 */
public class CrashReporter {

    public static void report(Throwable throwable) {
        reportWithTag("Tapsell", throwable);
    }

    public static void reportException(Exception exception) {
        reportWithTag("Tapsell", exception);
    }

    public static void reportWithTag(String tag, Throwable throwable) {
        if (throwable == null) {
            return;
        }
        try {
            Log.w(tag, "Recovered from an error", throwable);
        } catch (Throwable ignored) {
        }
    }
}
