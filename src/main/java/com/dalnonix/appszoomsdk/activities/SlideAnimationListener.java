/*
 * Listener for the creative's slide-in. At the start it makes the container visible and sets
 * animating. At the end it removes the loader overlay from the layout and clears animating.
 */
package com.dalnonix.appszoomsdk.activities;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class SlideAnimationListener implements AnimationListener {
	final DalnonixInterstitialActivity activity;

	SlideAnimationListener(DalnonixInterstitialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		activity.creativeContainer.setVisibility(View.VISIBLE);
		activity.animating = true;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.loaderOverlay.setVisibility(View.GONE);
		activity.animating = false;
	}
}
