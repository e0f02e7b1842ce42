/*
 * Turns horizontal drags on one view into swipe-to-dismiss. The view follows the finger and fades
 * while swiping, and on release it either slides off and collapses or springs back. Gesture state
 * (start point, velocity tracker, swiping flag, offset) lives in fields and is reset on up or
 * cancel. A dismissal runs the slide-out, then collapseView shrinks the height, and the
 * collapse-end listener calls the callback and restores the view. On API 12 and above the platform
 * animators are used, otherwise the compat animators.
 */
package com.dalnonix.appszoomsdk.swipe;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;

import com.dalnonix.appszoomsdk.animation.core.CompatValueAnimator;
import com.dalnonix.appszoomsdk.animation.view.CompatViewAnimator;
import com.dalnonix.appszoomsdk.animation.ViewTransformAnimation;

@SuppressLint("NewApi")
public class SwipeDismissTouchListener implements View.OnTouchListener {

    private int viewWidth = 1; // 1 and not 0 to prevent dividing by zero
    /**
     * Last horizontal drag distance; it is added back to each event's location because the view
     * itself has moved by that much.
     */
    private float translationX;
    Object token;
    View view;
    SwipeCallback callback;

    private int minFlingVelocity;
    private long animationDuration;

    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * Touch slop signed toward the drag direction. It is subtracted from the translation so the
     * view starts moving from where swiping began instead of jumping by the slop.
     */
    private int swipeOffset;
    private VelocityTracker velocityTracker;

    private int touchSlop;
    private int maxFlingVelocity;
    

    public SwipeDismissTouchListener(View view, Object token, SwipeCallback callback) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationDuration = view.getContext().getResources().getInteger(
        		android.R.integer.config_shortAnimTime);
        this.view = view;
        this.token = token;
        this.callback = callback;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // offset because the view is translated during swipe
        event.offsetLocation(translationX, 0);

        // Width is read lazily because it is 0 before layout; while it stays under 2 it is read
        // again on every event.
        if (viewWidth < 2) {
            viewWidth = view.getWidth();
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getRawX();
                downY = event.getRawY();
                // If swiping is refused, no tracker is created, and the move, up and cancel cases
                // then do nothing because they stop on a null tracker.
                if (callback.canSwipe(token)) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // Returning false lets the view still handle the down event, so normal clicks keep
                // working until a swipe starts.
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }

                // On cancel the view is animated back into place and all gesture state is cleared.
                if (Build.VERSION.SDK_INT >= 12) {
                	view.animate()
	                    .translationX(0)
	                    .alpha(1)
	                    .setDuration(animationDuration)
	                    .setListener(null);
                } else {
                	CompatViewAnimator.animate(view)
                		.translationX(0f)
		                .alpha(1f)
		                .setDuration(animationDuration)
		                .setListener(null);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                translationX = 0;
                downX = 0;
                downY = 0;
                swiping = false;
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }

                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // A swipe dragged past half the width dismisses regardless of speed; with a width of
                // 400 that is more than 200 pixels.
                if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX
                        && swiping) {
                    // dismiss only if flinging in the same direction as dragging
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // Direction follows the fling velocity, which the check above requires to
                    // match the drag. For example, a drag of -80 px at -3000 px/s dismisses to the
                    // left, provided 3000 lies within the fling bounds and the vertical speed is
                    // lower.
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }
                if (dismiss) {
                    // dismiss
                	if (Build.VERSION.SDK_INT >= 12) {
                		// Slides the view a full width off the side and fades it out; the end
                		// listener then collapses its height.
                		view.animate()
                        .translationX(dismissRight ? viewWidth : -viewWidth)
                        .alpha(0)
                        .setDuration(animationDuration)
                        .setListener(new SwipeAnimationEndListener(SwipeDismissTouchListener.this));
                	}else {
                		CompatViewAnimator.animate(view).translationX(dismissRight ? viewWidth: -viewWidth).alpha(0f).setDuration(animationDuration).setListener(new SwipeAnimatorListener(SwipeDismissTouchListener.this));
                	}
                } else if (swiping) {
                    // cancel
                	if (Build.VERSION.SDK_INT >= 12) {                		
                		view.animate()
	                    .translationX(0)
	                    .alpha(1)
	                    .setDuration(animationDuration)
	                    .setListener(null);
                	} else {
                		CompatViewAnimator.animate(view).translationX(0f).alpha(1f).setDuration(animationDuration).setListener(null);
                	}
                }
                // the touch is consumed if the view was dismissed or being swiped
                boolean handled = dismiss || swiping;
                // State is reset here so the next down starts fresh; the returned value tells the
                // system whether the touch was consumed.
                velocityTracker.recycle();
                velocityTracker = null;
                translationX = 0;
                downX = 0;
                downY = 0;
                swiping = false;
                return handled;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) {
                    break;
                }

                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // Swiping starts once horizontal motion passes the touch slop and vertical motion
                // is under half of it. With a slop of 8, a move of 20 across and 5 down qualifies,
                // but 20 across and 12 down does not.
                if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    swipeOffset = deltaX > 0 ? touchSlop : -touchSlop;
                    view.getParent().requestDisallowInterceptTouchEvent(true);

                    // cancel the current touch
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    // A copy of the event, turned into a cancel, is sent to the view so it drops
                    // any pressed state or pending click from the down event.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (event.getActionIndex()
                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    view.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (swiping) {
                    translationX = deltaX;
                    if (Build.VERSION.SDK_INT >= 12) {
	                    view.setTranslationX(deltaX - swipeOffset);
	                    // Opacity falls twice as fast as the drag and is clamped to 0 to 1. At
	                    // width 400, a drag of 100 gives 0.5, and a drag of 200 or more gives 0.
	                    view.setAlpha(Math.max(0f, Math.min(1f,
	                            1f - 2f * Math.abs(deltaX) / viewWidth)));
                    } else {
                    	ViewTransformAnimation.obtain(view).setTranslationX(deltaX - swipeOffset);
	                    ViewTransformAnimation.obtain(view).setAlpha(Math.max(0f, Math.min(1f,
	                            1f - 2f * Math.abs(deltaX) / viewWidth)));
                    }
                    return true;
                }
                break;
            }
        }
        return false;
    }
    
	/**
	 * Animates the view's height from its current value down to 1 pixel over the short duration.
	 * The end listener reports the dismissal, then restores height, alpha and translation. Both
	 * paths update the same layout params object on each frame.
	 */
	final void collapseView() {
		LayoutParams lp = view.getLayoutParams();
        final int originalHeight = view.getHeight();
        
        if (Build.VERSION.SDK_INT >= 12) {
	        ValueAnimator valAnim = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationDuration);
	
	        valAnim.addListener(new HeightResetListener(this, lp, originalHeight));
	
	        valAnim.addUpdateListener(new HeightUpdateListener(this, lp));
	
	        valAnim.start();
        } else {
			CompatValueAnimator valAnim = CompatValueAnimator.ofInt(new int[] {originalHeight, 1}).setDuration(animationDuration);
			valAnim.addListener(new SwipeFinishListener(this, lp, originalHeight));
			valAnim.addUpdateListener(new SwipeHeightUpdateListener(this, lp));
			valAnim.start();
        }
    }
}
