/*
 * When the slide-out animation ends, starts the owner's height collapse, which then reports the
 * dismissal.
 */
package com.dalnonix.appszoomsdk.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SwipeAnimationEndListener extends AnimatorListenerAdapter {
	final SwipeDismissTouchListener owner;
	
	SwipeAnimationEndListener(SwipeDismissTouchListener touchListener) {
		owner = touchListener;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		owner.collapseView();
	}
}
