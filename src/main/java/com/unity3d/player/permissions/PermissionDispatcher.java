package com.unity3d.player.permissions;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.IPermissionRequestCallbacks;

/**
 * Headless fragment that requests the permissions named in its "PermissionNames" argument and
 * reports each result to the callbacks, then removes itself.
 */
public class PermissionDispatcher extends Fragment {

  static final int REQUEST_CODE = 15882;

  final IPermissionRequestCallbacks callbacks;

  private final Handler handler = new Handler(Looper.getMainLooper());

  public PermissionDispatcher(IPermissionRequestCallbacks callbacks) {
    this.callbacks = callbacks;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestPermissions(getArguments().getStringArray("PermissionNames"), REQUEST_CODE);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode != REQUEST_CODE) {
      return;
    }
    // An interrupted request comes back with no results: every requested permission is denied.
    if (grantResults.length == 0) {
      handler.post(new DeniedPermissionsNotifier(this, getArguments().getStringArray("PermissionNames")));
    }
    for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
      handler.post(notifier(permissions[i], grantResults[i]));
    }
    getFragmentManager().beginTransaction().remove(this).commit();
  }

  Runnable notifier(String permission, int grantResult) {
    return new PermissionResultNotifier(this, callbacks, permission, grantResult,
        shouldShowRequestPermissionRationale(permission));
  }
}
