/*
 * Shows an ad when run, using the tagged variant only for a non-empty tag and the default display
 * otherwise.
 */
package com.dalnonix.appszoomsdk;

import com.unity3d.player.UnityPlayerActivity;

final class ShowAdRunnable implements Runnable{
	final String tag; final UnityPlayerActivity act;

	ShowAdRunnable(String tag, UnityPlayerActivity activity) {
		this.tag = tag;
		this.act = activity;
	}
	
	@Override
	public void run() {
		if (!tag.isEmpty())
			Dalnonix.showAd(act, tag);
		else
			Dalnonix.showAd(act);
	}
}
