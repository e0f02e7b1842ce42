/*
 * Runs when the height collapse ends: tells the callback the view was dismissed, then restores
 * full opacity, zero horizontal shift and the original height so the view can be shown again.
 */
package com.dalnonix.appszoomsdk.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup.LayoutParams;

class HeightResetListener extends AnimatorListenerAdapter {
	final LayoutParams layoutParams;
	final int height;
	final SwipeDismissTouchListener owner;
	
	HeightResetListener(SwipeDismissTouchListener touchListener, LayoutParams lParams, int originalHeight) {
		owner = touchListener;
		layoutParams = lParams;
		height = originalHeight;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
        // Reset view presentation
		owner.callback.onSwipeDismissed(owner.view, owner.token);
		owner.view.setAlpha(1f);
		owner.view.setTranslationX(0);
		layoutParams.height = height;
		owner.view.setLayoutParams(layoutParams);
	}
}
