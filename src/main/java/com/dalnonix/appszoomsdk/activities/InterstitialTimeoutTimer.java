/*
 * Countdown that closes the ad when it runs out. It stops any page the redirect WebView is
 * loading, logs a timeout and finishes the activity; ticks are ignored.
 */
package com.dalnonix.appszoomsdk.activities;

import android.os.CountDownTimer;

import com.dalnonix.appszoomsdk.ads.Logger;

class InterstitialTimeoutTimer extends CountDownTimer {
	final DalnonixInterstitialActivity activity;

	InterstitialTimeoutTimer(DalnonixInterstitialActivity activity,
			long millisInFuture, long tick) {
		super(millisInFuture, tick);
		this.activity = activity;
	}

	@Override
	public void onFinish() {
		activity.redirectWebView.stopLoading();
		Logger.log("Error: Interstitial timeout", 3);
		activity.finishActivity();
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}
}
