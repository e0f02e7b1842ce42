/*
 * Listener for the fade-in animation. When the fade starts it hides the creative container and
 * sets animating, and it clears animating at the end. This keeps the back key inactive during the
 * fade.
 */
package com.dalnonix.appszoomsdk.activities;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class FadeInAnimationListener implements AnimationListener {
	final DalnonixInterstitialActivity activity;

	FadeInAnimationListener(DalnonixInterstitialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		activity.creativeContainer.setVisibility(View.INVISIBLE);
		activity.animating = true;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.animating = false;
	}
}
