package com.dalnonix.appszoomsdk.requests;

import android.content.Context;
import android.net.Uri;

import com.dalnonix.appszoomsdk.R;
import com.dalnonix.appszoomsdk.ads.Logger;
import com.dalnonix.appszoomsdk.ads.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible with assembling the URL for sending an event. It also parses the
 * responses and extracts data, when available.
 * 
 */
public class EventUrlBuilder {
	private Long timestamp;
	private String packageName;
	private String event;
	private String tag;
	private String impressionId;
	private String referrer;

	private Context context;

	public EventUrlBuilder(Context context) {
		this.context = context;
		// The event time is fixed in whole seconds when the builder is created, not when the URL
		// is built; for example 1500000123456 ms becomes 1500000123.
		timestamp = System.currentTimeMillis() / 1000;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Parses a server response, extracting the impression id or, if there is
	 * none, the referrer.
	 * 
	 * @param data
	 *            JSON object with the result
	 */
	public void parseResponse(JSONObject data) {
		try {
			if (data != null) {
				// The impression id wins; the referrer is read only when no impression id is
				// present, and a null response leaves both unchanged.
				if (data.has("impr_id"))
					impressionId = data.getString("impr_id");
				else if (data.has("referrer"))
					referrer = data.getString("referrer");
			}
		} catch (JSONException e) {
			Logger.logException(e);
		}

	}

	/**
	 * Build a URL according to the parameter set. If not enough data is
	 * available, a null URL may be returned.
	 * 
	 * @return String with the URL, or null
	 */
	public String buildUrl() {

		// get the API key and device ID
		Preferences p = new Preferences(context);
		String apiKey = p.getPreference(context.getResources().getString(R.string.DALNONIX_PREFERENCE_API_KEY));
		// With no API key no event URL is built and null is returned, so callers must handle null.
		if (apiKey == null) return null;
		String deviceId = p.getPreference(context.getResources().getString(R.string.DALNONIX_PREFERENCE_DEVICE_ID));

		// build the URL
		Uri.Builder b = new Uri.Builder();
		b.scheme(context.getResources().getString(R.string.DALNONIX_SITE_SCHEMA))
		.encodedAuthority(context.getResources().getString(R.string.DALNONIX_SITE_AUTHORITY))
		.appendPath(context.getResources().getString(R.string.DALNONIX_SITE_SDK_PATH))
		.appendPath(context.getResources().getString(R.string.DALNONIX_SITE_ENDPOINT_EVENT))
		.appendQueryParameter("app_key", apiKey)
		.appendQueryParameter("sdk_v", context.getResources().getInteger(R.integer.DALNONIX_SDK_VERSION) + "")
		.appendQueryParameter("event", event + "").appendQueryParameter("app_pkg", context.getPackageName())
		.appendQueryParameter("event_ts", timestamp + "").appendQueryParameter("manufacturer", android.os.Build.MANUFACTURER)
		.appendQueryParameter("model", android.os.Build.MODEL).appendQueryParameter("version", android.os.Build.VERSION.RELEASE);
		if (deviceId != null)
			b.appendQueryParameter("device", deviceId);

		// if this was an ad related event, set the impression id otherwise the
		// package
		if (impressionId != null) {
			b.appendQueryParameter("impr_id", impressionId);
		} else if (packageName != null) {
			b.appendQueryParameter("pkg", packageName);
		}
		if (tag != null)
			b.appendQueryParameter("tag", tag);
		// Only the referrer event carries the stored referrer preference, and only when one has
		// been saved.
		if (event.equals(context.getResources().getString(R.string.DALNONIX_REFERRER_EVENT))) {
			String ref = p.getPreference(context.getResources().getString(R.string.DALNONIX_PREFERENCE_REFERRER));
			if (ref != null)
				b.appendQueryParameter("referrer", ref);
		}
		return b.build().toString();
	}
}
