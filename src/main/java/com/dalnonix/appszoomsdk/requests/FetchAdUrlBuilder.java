package com.dalnonix.appszoomsdk.requests;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dalnonix.appszoomsdk.R;
import com.dalnonix.appszoomsdk.ads.Preferences;
import com.dalnonix.appszoomsdk.util.NetworkUtils;
import com.dalnonix.appszoomsdk.listeners.OnAdFetchedListener;

import java.util.UUID;

/**
 * This class builds a URL to fetch an ad, using the parameters previously set.
 */
public class FetchAdUrlBuilder {
	
	private String tag;
	private String requestId;
	private OnAdFetchedListener listener;
	
	public FetchAdUrlBuilder(){
		// Each builder gets a random id once, so every URL built from the same builder carries the
		// same requestId.
		requestId = UUID.randomUUID().toString();
	}
	
	/**
	 * Returns the request id
	 */
	public String getRequestId() {
		return requestId;
	}
	
	
	/**
	 * Returns the tag of the current request
	 */
	public String getTag() {
		return tag;
	}
	
	/**
	 * Sets the tag for the requested ad
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	/**
	 * Returns the current listener
	 */
	public OnAdFetchedListener getListener() {
		return listener;
	}
	
	/**
	 * Sets the {@link OnAdFetchedListener} for this request
	 */
	public void setListener(OnAdFetchedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Builds the URL according to the parameters previously set. 
	 */
	public String buildUrl(Context context){
		// get the API key first
		Preferences prefs = new Preferences(context);
		// Unlike events, a missing key or device id is not checked here, so the URL is still built
		// in that case.
		String apiKeyPref = prefs.getPreference(context.getResources().getString(R.string.DALNONIX_PREFERENCE_API_KEY));
		String deviceIdPref = prefs.getPreference(context.getResources().getString(R.string.DALNONIX_PREFERENCE_DEVICE_ID));
		
		// get the screen size
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// The metrics describe the default display as currently rotated, so width and height swap
		// with orientation, for example 1080x1920 in portrait and 1920x1080 in landscape.
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		// build the URL
		Uri.Builder b = new Uri.Builder();
		b.scheme(context.getResources().getString(R.string.DALNONIX_SITE_SCHEMA))
		.encodedAuthority(context.getResources().getString(R.string.DALNONIX_SITE_AUTHORITY))
		.appendPath(context.getResources().getString(R.string.DALNONIX_SITE_SDK_PATH))
		.appendPath(context.getResources().getString(R.string.DALNONIX_SITE_ENDPOINT_FETCH_AD))
		.appendQueryParameter("app_key", apiKeyPref)
		.appendQueryParameter("sdk_v", context.getResources().getInteger(R.integer.DALNONIX_SDK_VERSION) + "")
		.appendQueryParameter("device", deviceIdPref)
		.appendQueryParameter("screen", screenWidth + "x" + screenHeight)
		.appendQueryParameter("app_pkg", context.getPackageName())
		.appendQueryParameter("manufact", android.os.Build.MANUFACTURER)
		.appendQueryParameter("model", android.os.Build.MODEL)
		.appendQueryParameter("version", android.os.Build.VERSION.RELEASE);
		// Optional parameters are added only when set: the tag when non-null, and the tablet and
		// wifi flags only as "1", never "0".
		if (tag != null) b.appendQueryParameter("tag", tag);
		if (requestId != null) b.appendQueryParameter("requestId", requestId);
		if (NetworkUtils.isLargeScreen(context))
			b.appendQueryParameter("istablet", "1");
		if (NetworkUtils.isWifiConnected(context))
			b.appendQueryParameter("iswifi", "1");
		
		return b.build().toString();
	}
}
