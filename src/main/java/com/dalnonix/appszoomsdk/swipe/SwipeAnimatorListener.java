/*
 * Compat-animator counterpart used below API 12. Only the end of the slide-out animation matters,
 * and it starts the owner's height collapse; start, cancel and repeat are ignored.
 */
package com.dalnonix.appszoomsdk.swipe;

import com.dalnonix.appszoomsdk.animation.core.CompatAnimator;
import com.dalnonix.appszoomsdk.animation.core.CompatAnimatorListener;

class SwipeAnimatorListener implements CompatAnimatorListener {
	final SwipeDismissTouchListener owner;
	
	SwipeAnimatorListener(SwipeDismissTouchListener listener) {
		owner = listener;
	}
	
	@Override
	public void onAnimationStart(CompatAnimator animation) {}

	@Override
	public void onAnimationCancel(CompatAnimator animation) {}

	@Override
	public void onAnimationEnd(CompatAnimator animation) {
		owner.collapseView();
		
	}

	@Override
	public void onAnimationRepeat(CompatAnimator animation) {}
}
