/*
 * Wraps the ViewPropertyAnimator that view.animate() returns. Each setter forwards its value and
 * returns this for chaining, and setListener reuses CompatValueAnimator's ListenerAdapter with
 * this wrapper as the source.
 */
package com.dalnonix.appszoomsdk.animation.view;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.dalnonix.appszoomsdk.animation.core.CompatAnimator;
import com.dalnonix.appszoomsdk.animation.core.CompatAnimatorListener;
import com.dalnonix.appszoomsdk.animation.core.CompatValueAnimator;

/**
 * Animates a view's translation and alpha, handing the work to the platform's view animator.
 */
public class CompatViewAnimator extends CompatAnimator {

	final ViewPropertyAnimator animator;

	CompatViewAnimator(View view) {
		animator = view.animate();
	}

	public static CompatViewAnimator animate(View view) {
		return new CompatViewAnimator(view);
	}

	/**
	 * The value is the target translation the view animates to, not an offset added to the current
	 * one.
	 */
	public CompatViewAnimator translationX(float value) {
		animator.translationX(value);
		return this;
	}

	public CompatViewAnimator alpha(float value) {
		animator.alpha(value);
		return this;
	}

	public CompatViewAnimator setDuration(long duration) {
		animator.setDuration(duration);
		return this;
	}

	/**
	 * A null listener removes the one set before.
	 */
	public CompatViewAnimator setListener(CompatAnimatorListener listener) {
		animator.setListener(listener == null ? null
				: new CompatValueAnimator.ListenerAdapter(this, listener));
		return this;
	}
}
