package com.dalnonix.appszoomsdk.ads;

import android.content.Context;

import com.dalnonix.appszoomsdk.util.AdvertisingIdLoader;

/**
 * Refreshes the stored device id off the caller's thread, since the advertising id call blocks.
 */
class PreferencesThread extends Thread {

	final Preferences preferences;
	final Context context;

	PreferencesThread(Preferences preferences, Context context) {
		this.preferences = preferences;
		this.context = context;
	}

	@Override
	public void run() {
		AdvertisingIdLoader.getAdvertisingId(context);
	}
}
