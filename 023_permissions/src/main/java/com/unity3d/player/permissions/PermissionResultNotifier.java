package com.unity3d.player.permissions;

import com.unity3d.player.IPermissionRequestCallbacks;

/**
 * Runnable that reports one permission's grant result to the callbacks, chosen by result code and
 * whether the user may be asked again.
 */
class PermissionResultNotifier implements Runnable {
	PermissionResultNotifier(PermissionCache permissionCache, IPermissionRequestCallbacks callbacks, String permission, int grantResult, boolean canAskAgain) {
		this.callbacks = callbacks;
		this.permission = permission;
		this.resultCode = grantResult;
		this.canAskAgain = canAskAgain;
	}

	@Override
	public void run() {
		// -1 means denied, 0 means granted; other codes are ignored
		if (this.resultCode != -1) {
			if (this.resultCode == 0) {
				this.callbacks.onPermissionGranted(this.permission);
			}
		}
		else if (this.canAskAgain) {
			this.callbacks.onPermissionDenied(this.permission);
		}
		else {
			this.callbacks.onPermissionDeniedAndDontAskAgain(this.permission);
		}
	}

	private boolean canAskAgain;

	private IPermissionRequestCallbacks callbacks;
	private String permission;
	private int resultCode;
}
