/*
 * Swipe callback for the creative container. Swiping is allowed only once the image has loaded. A
 * completed swipe removes the container, hides the loader, reports a close event and ends the
 * activity.
 */
package com.dalnonix.appszoomsdk.activities;

import android.view.View;

import com.dalnonix.appszoomsdk.R;
import com.dalnonix.appszoomsdk.ads.EventTracker;
import com.dalnonix.appszoomsdk.swipe.SwipeCallback;

class DismissTouchListener implements SwipeCallback {
	final DalnonixInterstitialActivity activity;

	DismissTouchListener(DalnonixInterstitialActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean canSwipe(Object token) {
		return !activity.creativeLoading;
	}

	@Override
	public void onSwipeDismissed(View view, Object token) {
		// eliminamos la activity
		activity.adContainer.removeView(activity.creativeContainer);
		// Hidden so the spinner does not show on the emptied screen before the activity closes.
		activity.loaderOverlay.setVisibility(View.INVISIBLE);
		// Send close event
		new EventTracker(activity).sendEventWithTag(
				activity.getResources().getString(R.string.DALNONIX_AD_CLOSE), activity.getPackageName(),
				activity.adTag, activity.adData);
		activity.finishActivity();
	}
}
