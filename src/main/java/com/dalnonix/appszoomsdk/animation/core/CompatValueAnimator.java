/*
 * Wraps a platform ValueAnimator behind the compat types. ofInt builds it, setDuration chains,
 * start runs it, and each listener is wrapped in an adapter that forwards every platform callback
 * with this wrapper, not the platform animator, as the source.
 */
package com.dalnonix.appszoomsdk.animation.core;

import android.animation.Animator;
import android.animation.ValueAnimator;

/**
 * Animates between int values, handing the work to the platform's ValueAnimator.
 */
public class CompatValueAnimator extends CompatAnimator {

	final ValueAnimator animator;

	CompatValueAnimator(ValueAnimator animator) {
		this.animator = animator;
	}

	/**
	 * The values go straight to the platform. For example, ofInt(0, 100) animates from 0 to 100.
	 */
	public static CompatValueAnimator ofInt(int... values) {
		return new CompatValueAnimator(ValueAnimator.ofInt(values));
	}

	public CompatValueAnimator setDuration(long duration) {
		animator.setDuration(duration);
		return this;
	}

	/**
	 * Each call wraps the listener in a new adapter, so adding the same listener twice delivers
	 * every event twice.
	 */
	public void addListener(final CompatAnimatorListener listener) {
		animator.addListener(new ListenerAdapter(this, listener));
	}

	public void addUpdateListener(final CompatUpdateListener listener) {
		animator.addUpdateListener(new UpdateAdapter(this, listener));
	}

	/**
	 * For an animator built by ofInt this is an Integer, so callers cast it.
	 */
	public Object getAnimatedValue() {
		return animator.getAnimatedValue();
	}

	public void start() {
		animator.start();
	}

	/**
	 * Passes the platform animator's events on, naming the compatibility animator as their source.
	 */
	public static class ListenerAdapter implements Animator.AnimatorListener {
		/**
		 * Typed as CompatAnimator so that CompatViewAnimator can reuse this adapter with itself as
		 * the source.
		 */
		final CompatAnimator source;
		final CompatAnimatorListener listener;

		public ListenerAdapter(CompatAnimator source, CompatAnimatorListener listener) {
			this.source = source;
			this.listener = listener;
		}

		@Override
		public void onAnimationStart(Animator animation) {
			listener.onAnimationStart(source);
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			listener.onAnimationEnd(source);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			listener.onAnimationCancel(source);
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			listener.onAnimationRepeat(source);
		}
	}

	static class UpdateAdapter implements ValueAnimator.AnimatorUpdateListener {
		final CompatValueAnimator source;
		final CompatUpdateListener listener;

		UpdateAdapter(CompatValueAnimator source, CompatUpdateListener listener) {
			this.source = source;
			this.listener = listener;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			// Passes the wrapper so the listener reads the current value through getAnimatedValue.
			listener.onAnimationUpdate(source);
		}
	}
}
