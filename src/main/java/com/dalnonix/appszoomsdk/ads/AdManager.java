/*
 * Fetches ads, caches them by tag and opens them in an interstitial activity. fetchAd records each
 * request under its id in pendingRequests and sends it; the response reaches parseResponse and
 * handleAds, which match the returned ad to its request, store it as the default or a tagged ad,
 * and notify either the request's listener or the shared dismissListener. showAd and showAdForTag
 * read that cache and fetch instead when the ad is missing, and startInterstitial fetches the next
 * ad after each show. init must run before fetchAd, since it sets the context and the
 * pending-request map.
 */
package com.dalnonix.appszoomsdk.ads;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import com.android.volley.Response;
import com.dalnonix.appszoomsdk.Dalnonix;
import com.dalnonix.appszoomsdk.R;
import com.dalnonix.appszoomsdk.activities.DalnonixInterstitialActivity;
import com.dalnonix.appszoomsdk.listeners.OnAdFetchedListener;
import com.dalnonix.appszoomsdk.requests.FetchAdUrlBuilder;
import com.dalnonix.appszoomsdk.network.AdFetcher;
import com.dalnonix.appszoomsdk.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that handles ad loading and caching
 */
public class AdManager {
	
	private static AdManager instance;
	
	/**
	 * Ad stored for requests made without a tag; showAd and hasAd(null) read it.
	 */
	private JSONObject defaultAd;
	/**
	 * Ads from tagged requests, keyed by tag; created when the first tagged ad arrives.
	 */
	private JSONObject taggedAds;
	
	/**
	 * Cleared by init when writing to external storage isn't permitted; when false, handleAds
	 * skips image preloading.
	 */
	private boolean cacheEnabled = true;
	private boolean preloadImages = true;
	
	Context context;
	
	/**
	 * Set by showAd to wait for an ad. It fires when an ad is stored without its own listener,
	 * when the image for the current orientation finishes loading, or when every returned ad was
	 * skipped.
	 */
	AdDismissListener dismissListener;
	
	/**
	 * Requests sent but not yet answered, keyed by request id; handleAds looks up the response's
	 * requestId here and removes the entry once its ad is stored.
	 */
	private Map<String, FetchAdUrlBuilder> pendingRequests;	
	
	static AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}
	
	/**
	 * Calling it again keeps the cached ads but replaces the pending map, so answers to earlier
	 * requests no longer match and are dropped with a request error.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = getInstance();
		}
		instance.setContext(context);
		if (!hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Logger.log("Error: WRITE_EXTERNAL_STORAGE permission denied, unable to use cache", 3);
			instance.cacheEnabled = false;
		}
		instance.loadPreloadFlag(context);
		instance.pendingRequests = new HashMap<String, FetchAdUrlBuilder>();
	}
	
	/**
	 * The tag and listener travel with the request object; the response is tied back to it by
	 * request id, not by call order.
	 */
	public static void fetchAd(String tag, OnAdFetchedListener listener) {
		AdFetcher fetcher = new AdFetcher();
        FetchAdUrlBuilder request = new FetchAdUrlBuilder();
        
        request.setTag(tag);
        request.setListener(listener);
        
        AdManager manager = getInstance();
        
        manager.pendingRequests.put(request.getRequestId(), request);
        
        fetcher.sendRequest(request.buildUrl(manager.context), manager.context, 
        		manager.createSuccessListener(), 
        		manager.createErrorListener());
	}
	
	public static boolean hasAd(String tag) {
		if (instance == null) {
			Log.e("AZ - SDK", "Error: Dalnonix SDK not initialized");
		}
		if (tag == null) {
			return getInstance().defaultAd != null;
		}
		return getInstance().taggedAds != null
				&& getInstance().taggedAds.has(tag);
	}
		
	/**
	 * With no default ad it only registers an ActivityDismissListener and returns; that listener
	 * retries showAdForTag for the default ad once some fetch fires it.
	 */
	public static void showAd(Activity a) {
		if (instance == null) {
			Log.e("AZ - SDK", "Error: DalnoNix SDK not initialized");
		}
		if (getInstance().defaultAd == null) {
			getInstance().dismissListener = new ActivityDismissListener(a);
		} else {
			showAdForTag(a, null);
		}
	}
	
	public static void showAdForTag(Activity a, String tag) {
		if (instance == null) {
			Log.e("AZ - SDK", "Error: DalnoNix SDK not initialized");
		}
		// Each missing-ad case starts a fetch without a listener and returns, so the ad can only
		// be shown on a later call.
		if (tag == null && getInstance().defaultAd == null) {
			Logger.log("No ad available", 1);
			fetchAd(null, null);
			return;
		}

		if (tag != null && getInstance().taggedAds == null) {
			Logger.log("Warn: no ad for " + tag + " tag", 2);
			fetchAd(tag, null);
			return;
		}
		
		if (tag != null && !getInstance().taggedAds.has(tag)) {
			Logger.log("Warn: no ad for " + tag + " tag", 2);
			fetchAd(tag, null);
			return;
		}

		// Display interstitial directly if tag contains "exit" or "close"
		if (tag != null && (tag.toLowerCase().contains("close") 
				|| tag.toLowerCase().contains("exit"))) {
			startInterstitial(a, tag);
		} else {
			// Other tags are posted to the decor view, so startInterstitial runs on the UI thread
			// after the current work; tags such as "App_Exit" or "onClose" take the direct branch,
			// since the match ignores case.
			a.getWindow().getDecorView().getRootView().post(new ShowAdRunnable(a, tag));
		}
	}

	/**
	 * Clears both caches only; pending requests and the dismiss listener stay.
	 */
	public static void reset() {
		if (instance == null) {
			return;
		}
		instance.defaultAd = null;
		instance.taggedAds = null;
	}
		
	
	/**
	 * Returns without doing anything for a null or finishing activity or when there is no network
	 * connection.
	 */
	static void startInterstitial(Activity a, String tag) {
		if (a == null || a.isFinishing()) return;
		try {
			if (NetworkUtils.isNetworkAvailable(a)) {
				try {
					Intent intent = new Intent(a, DalnonixInterstitialActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// When taggedAds lacks the key, the method returns without starting the
					// activity and without the refill fetch.
					if (tag != null || getInstance().defaultAd == null) {
						if (getInstance().taggedAds == null || !getInstance().taggedAds.has(tag)) {
							return;
						}
						intent.putExtra("jsonObject", getInstance().taggedAds.getJSONObject(tag).toString());
					} else {
						intent.putExtra("jsonObject", getInstance().defaultAd.toString());
					}
					intent.putExtra("tag", tag);
					a.startActivity(intent);
					// Passing 0 for both animations replaces the default transition, so the
					// interstitial appears without one.
					a.overridePendingTransition(0, 0);
					Logger.log("Showing Ad", 1);
				} catch (JSONException e) {
					Logger.logException(e);
				}
				
				// Load next ad
				fetchAd(tag, null);
			} else {
				Logger.log("Error: no internet connection!", 3);
			}
			
		} catch (ActivityNotFoundException e) {
			Logger.log("Error showing interstitial, have you declared the interstitial activity in your AndroidManifest.xml?", 3);
		}
	}
	
	private void setContext(Context context) {
		// The application context is kept so the singleton doesn't hold an activity alive.
		this.context = context.getApplicationContext();
	}
	
	/**
	 * A null response or invalid JSON clears the default ad. The bodies "1\n" and "" count as no
	 * ads: handleAds gets null, stores nothing and leaves both caches unchanged.
	 */
	void parseResponse(String response) {
		if (response != null) {
			try {
				JSONArray js = null;
				if (response.compareToIgnoreCase("1\n") != 0 && response.compareToIgnoreCase("") != 0) {
					js = new JSONArray(response);
				}

				handleAds(js);
				return;
				
			} catch (JSONException e) {
				Logger.logException(e);
			}
		}
		defaultAd = null;
	}
	
	/**
	 * Stores at most one ad per response: the first entry that isn't skipped as an installed app
	 * and carries a known requestId. A missing or unknown requestId stops the scan, while a JSON
	 * error in one entry only skips that entry.
	 */
	private void handleAds(JSONArray js) {
		int adCount = js == null ? 0 : js.length();
		boolean requestHandled = false;
		
		for (int i = 0; i < adCount; i++) {
			try {
				// Skip installed apps unless the ad has action 2
				if (NetworkUtils.isAppInstalled(context, js.getJSONObject(i).getString("pkg"))
						&& !(js.getJSONObject(i).has("action") && js.getJSONObject(i).getInt("action") == 2)) {
					continue;
				}
				
				JSONObject ad = js.getJSONObject(i);
				
				String requestId = null;
				
				if (ad.has("requestId")) {
					requestId = ad.getString("requestId");
				}
				
				if (requestId == null) {
					Logger.log("Request error", 3);
					break;
				}
				
				FetchAdUrlBuilder request = pendingRequests.get(requestId);
				
				if (request == null) {
					Logger.log("Request error", 3);
					break;
				}
				
				// A request without a tag fills the default slot; a later ad for the same tag
				// replaces the earlier one.
				if (request.getTag() == null) {
					defaultAd = ad;
				} else {
					if (getInstance().taggedAds == null) {
						getInstance().taggedAds = new JSONObject();
					}
					getInstance().taggedAds.put(request.getTag(), ad);
				}
				
				OnAdFetchedListener listener = request.getListener();
				// Without preloading, the ad counts as ready at once, so the dismiss listener may
				// fire here. With preloading, it fires from OrientationImageListener once the
				// matching image loads, and only the request listener is called now.
				if (!cacheEnabled || !preloadImages) {
					if (listener != null) {
						listener.onAdFetched();
					} else if (getInstance().dismissListener != null) {
						dismissListener.onDismiss();
					}
				} else {
					preloadImages(ad);
					if (listener != null) {
						listener.onAdFetched();
					}
				}
				
				requestHandled = true;
				
				pendingRequests.remove(requestId);
				
				break;
				
			} catch (JSONException e) {
				Logger.logException(e);
			}
		}
		try {
			// Reached with nothing stored when every entry was skipped or the scan stopped on a
			// request error; the first entry goes out with the all-ads-installed event, and any
			// waiting dismiss listener fires.
			if (!requestHandled && adCount > 0) {
				EventTracker tracker = new EventTracker(context);
				tracker.sendEventWithData(context.getResources().getString(R.string.DALNONIX_ALL_ADS_INSTALLED_EVENT), context.getPackageName(), js.getJSONObject(0));
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		} catch (JSONException e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * Catching NoClassDefFoundError means that when Volley is absent at runtime, the host app gets
	 * a logged error and a null listener instead of a crash.
	 */
	private Response.Listener<String> createSuccessListener() {
		try {
			return new AdResponseListener(this);
		} catch (NoClassDefFoundError e) {
			Logger.log("Error: Volley library not found.", 3);
			return null;
		}
	}
	
	private Response.ErrorListener createErrorListener() {
		try {
			return new AdErrorListener(this);
		} catch (NoClassDefFoundError e) {
			Logger.log("Error: Volley library not found.", 3);
			return null;
		}
	}
	
	/**
	 * Reads the az_preload_images bool from the host app's resources. When it isn't defined,
	 * getIdentifier gives 0 and getBoolean throws NotFoundException, so preloading stays on.
	 */
	private void loadPreloadFlag(Context context) {
		try {
			int id = context.getResources().getIdentifier("az_preload_images", "bool", context.getPackageName());
			preloadImages = context.getResources().getBoolean(id);
		} catch (NullPointerException e) {
			preloadImages = true;
		} catch (Resources.NotFoundException e) {
			preloadImages = true;
		}
	}
	
	private static boolean hasPermission(Context context, String perm) {
		return (context.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED);
	}
	
	/**
	 * The listener of the image that fits the current orientation releases a pending show.
	 */
	private static void preloadImages(JSONObject ad) {
		// A JSON error, such as an image object without a url, is logged and ends preloading for
		// this ad, so a bad img_vert also skips img_hori.
		try {
			if (ad.has("img_vert")) {
				Dalnonix.getImageLoader().displayImage(ad.getJSONObject("img_vert").getString("url"), null, new OrientationImageListener(ad));
			}
			if (ad.has("img_hori")) {
				Dalnonix.getImageLoader().displayImage(ad.getJSONObject("img_hori").getString("url"), null, new OrientationImageListener(ad));
			}
		} catch (JSONException e) {
			Logger.logException(e);
		} catch (NullPointerException e) {
			Logger.logException(e);
		}
	}
}
