package com.unity3d.player.permissions;

import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.IPermissionRequestCallbacks;

/**
 * Simple class that implements the {@link Runnable} interface to asynchronously notify a callback
 * object for onPermissionDenied, onPermissionGranted, and
 * onPermissionDeniedAndDontAskAgain
 */

class PermissionResultNotifier implements Runnable {

  private IPermissionRequestCallbacks callbacks;
  private String permission;
  private int result;
  private boolean shouldShowRationale;
  private boolean canAskAgainKnown;

  /**
   * The dispatcher argument is accepted but not stored; only the callbacks object passed here is
   * notified.
   */
  PermissionResultNotifier(
      PermissionDispatcher dispatcher,
      IPermissionRequestCallbacks callbacks,
      String permission,
      int result,
      boolean shouldShowRationale) {

    this.callbacks = callbacks;
    this.permission = permission;
    this.result = result;
    this.shouldShowRationale = shouldShowRationale;
  }

  /**
   * canAskAgain comes from the PermissionCache, which knows it on every SDK, so a denial without it
   * is reported as "don't ask again" on every SDK.
   */
  PermissionResultNotifier(PermissionCache permissionCache, IPermissionRequestCallbacks callbacks, String permission, int grantResult, boolean canAskAgain) {
    this((PermissionDispatcher) permissionCache, callbacks, permission, grantResult, canAskAgain);
    this.canAskAgainKnown = true;
  }

  @Override
  public void run() {
    if (result == PackageManager.PERMISSION_DENIED) {

      //If the permission is not granted and the rationale is not needed the user selected "never ask again" path
      if ((Build.VERSION.SDK_INT < 30 || canAskAgainKnown) && !shouldShowRationale) {
        callbacks.onPermissionDeniedAndDontAskAgain(permission);
      } else {
        callbacks.onPermissionDenied(permission);
      }
    } else if (result == PackageManager.PERMISSION_GRANTED) {
      callbacks.onPermissionGranted(permission);
    }
  }
}
