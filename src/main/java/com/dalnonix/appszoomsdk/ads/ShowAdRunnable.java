/*
 * Runnable that showAdForTag posts to the decor view to open the interstitial for an activity and
 * tag later.
 */
package com.dalnonix.appszoomsdk.ads;

import android.app.Activity;

class ShowAdRunnable implements Runnable {
	
	private Activity activity;
	private String tag;
	
	public ShowAdRunnable(Activity activity, String tag) {
		this.activity = activity;
		this.tag = tag;
	}
	
	@Override
	public void run() {
		AdManager.startInterstitial(activity, tag);
	}

}
