package com.unity3d.player.permissions;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.unity3d.player.IPermissionRequestCallbacks;

/**
 * A PermissionDispatcher that remembers which permissions were denied before. A permission denied
 * again without a rationale to show cannot be asked for again, whatever the SDK.
 */
public class PermissionCache extends PermissionDispatcher {

	public PermissionCache(IPermissionRequestCallbacks callbacks) {
		super(callbacks);
	}

	@Override
	Runnable notifier(String permission, int grantResult) {
		SharedPreferences denied = getActivity().getSharedPreferences("unity_permission_cache", Context.MODE_PRIVATE);
		boolean canAskAgain = shouldShowRequestPermissionRationale(permission) || !denied.getBoolean(permission, false);
		denied.edit().putBoolean(permission, grantResult == PackageManager.PERMISSION_DENIED).apply();
		return new PermissionResultNotifier(this, callbacks, permission, grantResult, canAskAgain);
	}
}
