/*
 * Click handler for the image close button. Once the creative has loaded, it reports a close event
 * with the ad tag and data, then ends the activity with no transition. Clicks while loading do
 * nothing.
 */
package com.dalnonix.appszoomsdk.activities;

import android.view.View;

import com.dalnonix.appszoomsdk.R;
import com.dalnonix.appszoomsdk.ads.EventTracker;

class CloseButtonListener implements View.OnClickListener {
	final DalnonixInterstitialActivity activity;

	CloseButtonListener(DalnonixInterstitialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (!activity.creativeLoading) {
			// Send close event
			new EventTracker(activity).sendEventWithTag(
					activity.getResources().getString(R.string.DALNONIX_AD_CLOSE), activity.getPackageName(),
					activity.adTag, activity.adData);
			activity.finishActivity();
		}

	}
}
