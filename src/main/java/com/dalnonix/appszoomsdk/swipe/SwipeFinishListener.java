/*
 * Compat counterpart of the height reset, used below API 12. When the collapse ends, it reports
 * the dismissal to the callback, then restores opacity, horizontal shift and the original height
 * through the compat view transform and the shared layout params. Start, cancel and repeat events
 * are ignored.
 */
package com.dalnonix.appszoomsdk.swipe;

import android.view.ViewGroup.LayoutParams;

import com.dalnonix.appszoomsdk.animation.core.CompatAnimator;
import com.dalnonix.appszoomsdk.animation.core.CompatAnimatorListener;
import com.dalnonix.appszoomsdk.animation.ViewTransformAnimation;

class SwipeFinishListener implements CompatAnimatorListener{
	final LayoutParams layoutParams;
	final int height;
	final SwipeDismissTouchListener owner;
	
	SwipeFinishListener(SwipeDismissTouchListener touchListener, LayoutParams lParams, int originalHeight) {
		owner = touchListener;
		layoutParams = lParams;
		height = originalHeight;
	}
	
	@Override
	public void onAnimationStart(CompatAnimator animation) {}

	@Override
	public void onAnimationCancel(CompatAnimator animation) {}

	@Override
	public void onAnimationEnd(CompatAnimator animation) {
		// Reset view presentation
		owner.callback.onSwipeDismissed(owner.view, owner.token);
		ViewTransformAnimation.obtain(owner.view).setAlpha(1f);
		ViewTransformAnimation.obtain(owner.view).setTranslationX(0f);
		layoutParams.height = height;
		owner.view.setLayoutParams(layoutParams);
		
	}

	@Override
	public void onAnimationRepeat(CompatAnimator animation) {}
}
