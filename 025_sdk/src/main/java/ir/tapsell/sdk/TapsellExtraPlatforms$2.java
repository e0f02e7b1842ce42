package ir.tapsell.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import ir.tapsell.sdk.listener.PermissionDialogLauncher;
import ir.tapsell.sdk.log.CrashReporter;
import ir.tapsell.sdk.log.Logger;

/**
 * Main-thread part of requestAd: checks READ_PHONE_STATE and may ask the user for it before
 * requesting.
 */
final class TapsellExtraPlatforms$2 implements Runnable {
    final Activity activity;
    final String zoneId;
    final TapsellAdRequestOptions options;
    TapsellExtraPlatforms$2(Activity activity, String zoneId, TapsellAdRequestOptions options) {
        this.activity=activity;
        this.zoneId=zoneId;
        this.options=options;
    }

    @Override
    public void run() {
        try {
            int permissionCheck = activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // The runtime dialog is only used on Android 6.0 (API 23) and later with
                // auto-handling on; otherwise a missing permission is just logged and the request
                // dropped.
                if (DeviceIdProvider.getInstance().isAutoHandlePermissions(activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 123 is the request code of the permission dialog
                    PermissionDialogLauncher.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 123, null, null, null, null, null, new PermissionDialogLauncher.ActionBlock() {

                        @Override
                        public void onPermissionGranted() {
                            TapsellExtraPlatforms.requestAdWithPermission(activity, zoneId, options);
                        }

                        @Override
                        public void onPermissionDenied(boolean deniedForever) {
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
