/*
 * Starts the activity's loader spin and ad-container fade-in animations together when run, reading
 * all views and animations from the activity passed in.
 */
package com.dalnonix.appszoomsdk.activities;

class InterstitialAnimationTask implements Runnable {
	final DalnonixInterstitialActivity activity;
	
 	InterstitialAnimationTask(DalnonixInterstitialActivity interstitialActivity) {
		activity = interstitialActivity;
	}

 	@Override
	public void run() {
		activity.loaderView.startAnimation(activity.spinAnimation);
		activity.adContainer.startAnimation(activity.fadeInAnimation);
	}
}
