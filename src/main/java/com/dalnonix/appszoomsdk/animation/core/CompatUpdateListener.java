package com.dalnonix.appszoomsdk.animation.core;

/**
 * Told of each new animated value.
 */
public interface CompatUpdateListener {

	void onAnimationUpdate(CompatValueAnimator animation);
}
