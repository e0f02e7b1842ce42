package ir.tapsell.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ir.tapsell.sdk.log.CrashReporter;

public class ConnectivityUtils {

    /**
     * True when the active network is connected; false without one or without the permission to
     * ask.
     */
    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Throwable t) {
            CrashReporter.report(t);
            return false;
        }
    }
}
