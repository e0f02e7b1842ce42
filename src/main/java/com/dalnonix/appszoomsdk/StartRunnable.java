/*
 * Starts the Dalnonix SDK when run, with the Unity activity as its context.
 */
package com.dalnonix.appszoomsdk;

import com.unity3d.player.UnityPlayerActivity;

final class StartRunnable implements Runnable{
	final UnityPlayerActivity activity;

	StartRunnable(UnityPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		Dalnonix.start(activity);
	}
}
