/*
 * Click handler for the text close button, used when the close bitmap cannot be decoded. Like the
 * image button, it ignores clicks while loading; otherwise it reports a close event and finishes
 * the activity.
 */
package com.dalnonix.appszoomsdk.activities;

import android.view.View;

import com.dalnonix.appszoomsdk.R;
import com.dalnonix.appszoomsdk.ads.EventTracker;

class FallbackCloseListener implements View.OnClickListener {
	final DalnonixInterstitialActivity activity;

	FallbackCloseListener(DalnonixInterstitialActivity activity) {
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
