/*
 * Relays the SDK's ad-fetched callback to Unity, sending READY to the object and method its
 * FetchAdRunnable names.
 */
package com.dalnonix.appszoomsdk;

import com.dalnonix.appszoomsdk.listeners.OnAdFetchedListener;

class FetchAdListener implements OnAdFetchedListener{

	final FetchAdRunnable runnable;

	FetchAdListener(FetchAdRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onAdFetched() {
		DalnonixUnityBridge.sendReadyMessage(runnable.obj, runnable.listener);
	}
	
}
