/*
 * Receives the image loader's result for a portrait creative. On success it slides the creative
 * in, cancels the timeout, reports a show event and clears creativeLoading so the close actions
 * start working.
 */
package com.dalnonix.appszoomsdk.activities;

import com.dalnonix.appszoomsdk.R;
import com.dalnonix.appszoomsdk.ads.EventTracker;
import com.dalnonix.appszoomsdk.ads.Logger;
import com.dalnonix.appszoomsdk.util.ImageLoadListener;

class PortraitImageCallback implements ImageLoadListener {
	final DalnonixInterstitialActivity activity;
	final String imageUrl;

	PortraitImageCallback(DalnonixInterstitialActivity activity, String imageUrl) {
		this.activity = activity;
		this.imageUrl = imageUrl;
	}

	@Override
	public void onImageLoaded(String url) {
		// aparece la activity desde abajo
		activity.creativeContainer.startAnimation(activity.slideAnimation);
		activity.timeoutTimer.cancel();
		// Send ad shown event
		new EventTracker(activity).sendEventWithTag(
				activity.getResources().getString(R.string.DALNONIX_AD_SHOW), activity.getPackageName(),
				activity.adTag, activity.adData);
		activity.creativeLoading = false;
	}

	@Override
	public void onImageFailed(String url) {
		activity.timeoutTimer.cancel();
		// A failure closes the ad only if the image view shows nothing yet. The log uses the
		// stored URL, not the one passed in.
		if (activity.creativeImage.getDrawable() == null) {
			Logger.log("Error: Creativity error from ImageLoader. Url: "
					+ imageUrl, 3);
			activity.finishActivity();
		}
	}
}
