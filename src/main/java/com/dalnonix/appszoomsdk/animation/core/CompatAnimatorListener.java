package com.dalnonix.appszoomsdk.animation.core;

/**
 * Told of the start, end, cancel and repeat of a compatibility animation.
 */
public interface CompatAnimatorListener {

	void onAnimationStart(CompatAnimator animation);

	void onAnimationEnd(CompatAnimator animation);

	void onAnimationCancel(CompatAnimator animation);

	void onAnimationRepeat(CompatAnimator animation);
}
