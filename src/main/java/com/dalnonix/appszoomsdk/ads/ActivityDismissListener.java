/*
 * Dismiss callback that shows the default ad over the saved activity, then unregisters itself from
 * AdManager.
 */
package com.dalnonix.appszoomsdk.ads;

import android.app.Activity;

final class ActivityDismissListener implements AdDismissListener {

	final Activity activity;
	
	ActivityDismissListener(Activity a) {
		this.activity = a;
	}
	
	@Override
	public void onDismiss() {
		AdManager.showAdForTag(activity, null);
		AdManager.getInstance().dismissListener = null;
	}

}
