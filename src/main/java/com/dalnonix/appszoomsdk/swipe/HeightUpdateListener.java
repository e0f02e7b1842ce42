/*
 * Applies each frame of the collapse animation: the animated integer is copied into the shared
 * layout params' height, and the params are set back on the owner's view so it is laid out again.
 */
package com.dalnonix.appszoomsdk.swipe;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.ViewGroup.LayoutParams;

class HeightUpdateListener implements AnimatorUpdateListener{
	final LayoutParams layoutParams;
	final SwipeDismissTouchListener owner;
	
	HeightUpdateListener(SwipeDismissTouchListener touchListener, LayoutParams lParams) {
		owner = touchListener;
		layoutParams = lParams;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
        layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
        owner.view.setLayoutParams(layoutParams);
	}
}
