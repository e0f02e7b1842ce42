/*
 * Compat counterpart of the per-frame height update: each tick copies the animator's current
 * integer into the shared layout params' height and reapplies them to the owner's view, shrinking
 * it step by step.
 */
package com.dalnonix.appszoomsdk.swipe;

import android.view.ViewGroup.LayoutParams;

import com.dalnonix.appszoomsdk.animation.core.CompatUpdateListener;
import com.dalnonix.appszoomsdk.animation.core.CompatValueAnimator;

class SwipeHeightUpdateListener implements CompatUpdateListener{
	final LayoutParams layoutParams;
	final SwipeDismissTouchListener owner;
	
	SwipeHeightUpdateListener(SwipeDismissTouchListener touchListener, LayoutParams lParams) {
		owner = touchListener;
		layoutParams = lParams;
	}
	
	@Override
	public void onAnimationUpdate(CompatValueAnimator animation) {
		layoutParams.height = (Integer) animation.getAnimatedValue();
        owner.view.setLayoutParams(layoutParams);
	}
}
