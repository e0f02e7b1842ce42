/*
 * Image callback used while preloading an ad. When the loaded image's URL is the ad's image for
 * the device's current orientation, it fires AdManager's waiting dismiss listener; failures and
 * images for the other orientation fire nothing.
 */
package com.dalnonix.appszoomsdk.ads;

import android.content.res.Configuration;

import com.dalnonix.appszoomsdk.util.ImageLoadListener;

import org.json.JSONException;
import org.json.JSONObject;

final class OrientationImageListener implements ImageLoadListener {

	final JSONObject adJson;
	
	OrientationImageListener(JSONObject adJson) {
		this.adJson = adJson;
	}
	
	@Override
	public void onImageFailed(String url) { }

	@Override
	public void onImageLoaded(String url) {
		try {
			int orientation = AdManager.getInstance().context.getResources().getConfiguration().orientation;
			// An ad without the image object for the current orientation throws JSONException,
			// which is only logged.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE
					&& adJson.getJSONObject("img_hori").getString("url").equals(url)) {
				if (AdManager.getInstance().dismissListener != null) {
					AdManager.getInstance().dismissListener.onDismiss();
				}
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT
					&& adJson.getJSONObject("img_vert").getString("url").equals(url)) {
				if (AdManager.getInstance().dismissListener != null) {
					AdManager.getInstance().dismissListener.onDismiss();
				}
			}
		} catch (JSONException e) {
			Logger.logException(e);
		}
	}
}
