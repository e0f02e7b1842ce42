package ir.tapsell.sdk.listener;

/**
 * The outcome of the permission dialog.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied();

    void onDismissed();
}
