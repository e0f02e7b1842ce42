package com.unity3d.player.permissions;

/**
 * Simple class that implements {@link Runnable} interface to asynchronously notify a callback
 * object for list of denied permissions
 */
class DeniedPermissionsNotifier implements Runnable {

  final PermissionDispatcher dispatcher;

  final String[] permissions;

  DeniedPermissionsNotifier(PermissionDispatcher dispatcher, String[] permissions) {
    this.dispatcher = dispatcher;
    this.permissions = permissions;
  }

  @Override
  public void run() {
    for (String permission : permissions) {
      // Reports every entry in order through the dispatcher's callbacks, once per entry. Duplicate
      // entries are reported again, and an empty array reports nothing.
      dispatcher.callbacks.onPermissionDenied(permission);
    }
  }
}
