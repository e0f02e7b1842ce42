package com.ixdanix.spilsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.chartboost.sdk.Chartboost;
import com.ixdanix.spilsdk.ads.chartboost.ChartBoostUtil;
import com.ixdanix.spilsdk.ads.dfp.DFPUtil;
import com.ixdanix.spilsdk.ads.fyber.FyberUtil;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.response.AdvertisementResponseEvent;
import com.ixdanix.spilsdk.events.response.ConfigResponseEvent;
import com.ixdanix.spilsdk.events.response.NotificationResponseEvent;
import com.ixdanix.spilsdk.events.response.OverlayResponseEvent;
import com.ixdanix.spilsdk.events.response.PackageResponseEvent;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.pushnotifications.NotificationManager;
import com.ixdanix.spilsdk.utils.config.ConfigUtil;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.utils.packages.PackageUtil;
import com.ixdanix.spilsdk.web.WebViewActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

/**
 * The main SPIL class
 */
public class SpilSdk extends SpilSdkBase {

	private final String TAG = "SpilSDK";
	/**
	 * Every ad, config and package call uses this context, and the lifecycle methods cast it to
	 * Activity, so it must be the host Activity.
	 */
	private Context context;

	public SpilSdk(Context currentContext) {
		super(currentContext);
		LoggingUtil.v("Called SpilSdk.constructor(Context context)");
		context = currentContext;
	}

	/**
	 * Processes the response received from the SPIL Backend for a certain event.
	 *
	 * @param responseEvent
	 * @param listenerId
	 */
	@Override
	public void processResponseEvent(final ResponseEvent responseEvent, final String listenerId) {
		LoggingUtil.v("Called SpilSdk.processResponseEvent(final ResponseEvent responseEvent, final String listenerId)");
		EventActionListener actionListener = null;

		// A null listenerId leaves actionListener null; only the fallback branch and the overlay
		// close branch call it.
		if (listenerId != null) {
			actionListener = actionListenerList.get(listenerId);
		}

		if (responseEvent != null) {
			LoggingUtil.i("eventReceived: " + responseEvent);

			if (responseEvent instanceof OverlayResponseEvent) {
				// getAction() is trimmed and lowercased, so " SHOW " matches too; a null action
				// would throw here.
				if (responseEvent.getAction().toLowerCase().trim().equals("show")) {
					//call the overlay activity
					LoggingUtil.i("showOverlay");
					// Started from the application context, which has no task of its own, hence
					// FLAG_ACTIVITY_NEW_TASK below.
					Intent intent = new Intent(context.getApplicationContext(), WebViewActivity.class);
					intent.putExtra("webViewUrl", ((OverlayResponseEvent) responseEvent).getUrl());
					// The listener id travels with the overlay and stays registered until a later
					// "close" response for it.
					intent.putExtra("actionListener", listenerId);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.getApplicationContext().startActivity(intent);

					//return the overlay response event
					if (globalEventActionListener != null) {
						globalEventActionListener.onResponse(responseEvent);
					}
				}
				// Checked separately from "show" rather than as else-if, but one action cannot
				// match both.
				if (responseEvent.getAction().toLowerCase().trim().equals("close")) {
					//send the responseEvent to the app via actionlistener
					LoggingUtil.i("webresponse event");

					//call the action listener
					if (actionListener != null) {
						LoggingUtil.i("with action listener");
						actionListener.onResponse(responseEvent);
					}

					//remove the action listener from the map
					actionListenerList.remove(listenerId);

					//send the event to SPIL
					responseEvent.addData("ts", responseEvent.getTs());
					// The close response is sent back to the backend as a tracked event carrying
					// its own timestamp.
					Event event = ResponseEvent.toEvent(responseEvent);
					getInstance(context).trackEvent(event, null);
				}
			} else if (responseEvent instanceof AdvertisementResponseEvent) {
				// "init" can set up several providers at once: each one present in the response is
				// started.
				if (responseEvent.getAction().toLowerCase().trim().equals("init")) {
					// Prepare requested ads
					if (((AdvertisementResponseEvent) responseEvent).getDfpObject() != null)
						startDFP(((AdvertisementResponseEvent) responseEvent).getDfpObject().getAdUnitId(), ((AdvertisementResponseEvent) responseEvent).getDfpObject().getCustomTargeting());
					if (((AdvertisementResponseEvent) responseEvent).getFyberObject() != null)
						startFyber(((AdvertisementResponseEvent) responseEvent).getFyberObject().getAppId(), ((AdvertisementResponseEvent) responseEvent).getFyberObject().getToken(), ((AdvertisementResponseEvent) responseEvent).getFyberObject().getCustomTargeting());
					if (((AdvertisementResponseEvent) responseEvent).getChartBoostObject() != null)
						setupChartBoost(((AdvertisementResponseEvent) responseEvent).getChartBoostObject().getAppId(), ((AdvertisementResponseEvent) responseEvent).getChartBoostObject().getAppSignature());
				} else if (responseEvent.getAction().toLowerCase().trim().equals("show")) {
					// Request the ad from the provider in the response
					if (((AdvertisementResponseEvent) responseEvent).getDfpObject() != null) {
						// "show" requests from only the first provider present, in the order DFP,
						// Fyber, ChartBoost; parental gate applies only to ChartBoost.
						requestAd("DFP", ((AdvertisementResponseEvent) responseEvent).getDfpObject().getAdType(), false);
						if (globalEventActionListener != null) {
							globalEventActionListener.onResponse(responseEvent);
						}
					} else if (((AdvertisementResponseEvent) responseEvent).getFyberObject() != null) {
						requestAd("Fyber", ((AdvertisementResponseEvent) responseEvent).getFyberObject().getAdType(), false);
						if (globalEventActionListener != null) {
							globalEventActionListener.onResponse(responseEvent);
						}
					} else if (((AdvertisementResponseEvent) responseEvent).getChartBoostObject() != null) {
						requestAd("ChartBoost", ((AdvertisementResponseEvent) responseEvent).getChartBoostObject().getAdType(), ((AdvertisementResponseEvent) responseEvent).getChartBoostObject().isParentalGate());
						if (globalEventActionListener != null) {
							globalEventActionListener.onResponse(responseEvent);
						}
					}
				}
			} else if (responseEvent instanceof ConfigResponseEvent) {
				// Config and package responses are stored through their utils and are never passed
				// to listeners.
				String configJSON = ((ConfigResponseEvent) responseEvent).getConfigJSON();
				ConfigUtil.processConfigJSON(configJSON, context);
			} else if (responseEvent instanceof NotificationResponseEvent) {
				if (responseEvent.getAction().toLowerCase().trim().equals("show")) {
					NotificationManager.processNotificationForShowing(context, ((NotificationResponseEvent) responseEvent).data);
				}
			} else if (responseEvent instanceof PackageResponseEvent) {
				String packageJSON = ((PackageResponseEvent) responseEvent).getPackageJSON();
				PackageUtil.processPackageJSON(packageJSON, context);
			} else {

				// execute listener if passed into onResponse
				if (actionListener != null) {
					// Only event types not handled above reach the per-call and global listeners.
					actionListener.onResponse(responseEvent);
				}

				// execute global listener
				if (globalEventActionListener != null) {
					globalEventActionListener.onResponse(responseEvent);
				}

				// remove listener, as we don't need it anymore
				// We need to keep the overlay one for the close receive on the activity
				actionListenerList.remove(listenerId);
			}
		}
	}

	/**
	 * Sends data to the Unity application
	 *
	 * @param data
	 */
	@Override
	public void sendDataToUnity(String data) {
		LoggingUtil.v("Called SpilSdk.sendDataToUnity(String data)");
		try {
			// TAG is used as the Unity GameObject name that receives the message.
			UnityPlayer.UnitySendMessage(TAG, "OnResponseReceived", data);
		} catch (Exception e) {
			// Only print the stack trace instead of rethrowing
			e.printStackTrace();
		}
	}

	/**
	 * Show a Toast message to the user if he/she has been granted a video reward within a Fyber ad.
	 *
	 * @param showMessage whether or not to display this message.
	 */
	public void showToastOnVideoReward(boolean showMessage) {
		LoggingUtil.v("Called SpilSdk.showToastOnVideoReward(boolean enabled)");
		FyberUtil.setNotifyUserOnReward(showMessage);
	}

	/**
	 * Sends the advertisementInit event
	 */
	@Override
	public void advertisementInit() {
		LoggingUtil.v("Called SpilSdk.advertisementInit()");
		Event event = new Event();
		event.setName("advertisementInit");
		trackEvent(event, null);
	}

	/**
	 * Initializes DFP Advertisements with a pre-loaded AdUnitId and CustomTargeting.
	 *
	 * @param adUnitId        DFP AdUnitId.
	 * @param customTargeting DFP CustomTargeting.
	 */
	public void startDFP(String adUnitId, Map<String, String> customTargeting) {
		LoggingUtil.v("Called SpilSdk.startDFP(String adUnitId, Map<String, String> customTargeting)");
		DFPUtil.startDFP(context, adUnitId, customTargeting);
	}

	/**
	 * Initializes Fyber Advertisements with a pre-loaded AppID, Token and Custom targeting.
	 *
	 * @param appId           Fyber AppId.
	 * @param token           Fyber AuthToken.
	 * @param customTargeting Fyber CustomTargeting.
	 */
	public void startFyber(String appId, String token, Map<String, String> customTargeting) {
		LoggingUtil.v("Called SpilSdk.startFyber(String appId, String token, Map<String, String> customTargeting)");
		FyberUtil.startFyber(context, appId, token, customTargeting);
	}

	/**
	 * Initializes ChartBoost Advertisements with a pre-loaded AppId and AppSignature.
	 *
	 * @param appId        ChartBoost AppId.
	 * @param appSignature ChartBoost AppSignature.
	 */
	public void setupChartBoost(String appId, String appSignature) {
		LoggingUtil.v("Called SpilSdk.setupChartBoost(String appId, String appSignature)");
		ChartBoostUtil.setupChartBoost(context, appId, appSignature);
	}

	/**
	 * Requests an Ad for either DFP, Fyber or ChartBoost.
	 *
	 * @param provider    The provider we want to use to search for an ad.
	 * @param adType      The adType we want to search for (interstitial, video or moreapps).
	 * @param parentalGate Whether to use ur not to use the parental gate. (only for ChartBoost)
	 */
	public void requestAd(String provider, String adType, boolean parentalGate) {
		LoggingUtil.v("Called SpilSdk.requestAd(String provider, String adType, boolean parentalGate)");
		LoggingUtil.d(provider + " Ad requested! Type = " + adType);

		// Reset the Fyber and ChartBoost enabled flags for the requested ad type
		if (adType.toLowerCase().trim().equals("interstitial")) {
			// Clearing the flags stops a stale ad of this type from an earlier request being shown
			// by playInterstitial or playVideo.
			FyberUtil.isInterstitialEnabled = false;
			ChartBoostUtil.isInterstitialEnabled = false;
		} else if (adType.toLowerCase().trim().equals("moreapps")) {
			ChartBoostUtil.isMoreAppsEnabled = false;
		} else {
			// Any adType other than "interstitial" or "moreapps" is treated as video.
			FyberUtil.isVideoEnabled = false;
			ChartBoostUtil.isVideoEnabled = false;
		}

		// request the ad from the chosen provider
		switch (provider.toLowerCase().trim()) {
			case "dfp":
				// DFP is the only provider shown at once: its flag is set and playInterstitial
				// runs straight away. Fyber and ChartBoost are shown later through the play
				// methods.
				DFPUtil.requestDFPAd();
				if (adType.toLowerCase().trim().equals("interstitial")) {
					DFPUtil.isInterstitialEnabled = true;
				} else {
					DFPUtil.isVideoEnabled = true;
				}
				playInterstitial();
				break;
			case "fyber":
				FyberUtil.requestFyberAd(context, adType);
				break;
			case "chartboost":
				ChartBoostUtil.requestChartBoostAd(context, adType, parentalGate);
				break;
		}
	}

	/**
	 * Shows either a Fyber Video or a ChartBoost video.
	 */
	public void playVideo() {
		LoggingUtil.v("Called SpilSdk.playVideo()");
		// Fyber takes precedence over ChartBoost when both report a ready video.
		if (FyberUtil.isVideoEnabled) {
			LoggingUtil.d("playVideo Fyber");
			showFyber();
		} else if (ChartBoostUtil.isVideoEnabled) {
			LoggingUtil.d("playVideo ChartBoost");
			showChartBoost();
		} else {
			LoggingUtil.d("playVideo called but ChartBoost and Fyber are not enabled.");
		}
	}

	/**
	 * Shows either a DFP Interstitial, a ChartBoost interstitial or a Fyber interstitial.
	 */
	public void playInterstitial() {
		LoggingUtil.v("Called SpilSdk.playInterstitial()");
		// Priority is DFP, then ChartBoost, then Fyber.
		if (DFPUtil.isInterstitialEnabled) {
			LoggingUtil.d("playInterstitial DFP");
			showDFP();
		} else if (ChartBoostUtil.isInterstitialEnabled) {
			LoggingUtil.d("playInterstitial ChartBoost");
			showChartBoost();
		} else if (FyberUtil.isInterstitialEnabled) {
			LoggingUtil.d("playInterstitial Fyber");
			showFyber();
		} else {
			LoggingUtil.d("playInterstitial called but ChartBoost, Fyber and DFP are not enabled.");
		}
	}

	/**
	 * Shows more apps.
	 */
	public void playMoreApps() {
		LoggingUtil.v("Called SpilSdk.playMoreApps()");
		if (ChartBoostUtil.isMoreAppsEnabled) {
			showChartBoost();
		} else {
			LoggingUtil.d("playMoreApps called but ChartBoost is not enabled.");
		}
	}

	/**
	 * Shows the DFP ad.
	 */
	private void showDFP() {
		LoggingUtil.v("Called SpilSdk.showDFP()");
			DFPUtil.showDFP(context);
	}

	/**
	 * Shows the Fyber ad.
	 */
	private void showFyber() {
		LoggingUtil.v("Called SpilSdk.showFyber()");
			FyberUtil.showFyber(context);
	}

	/**
	 * Shows the ChartBoost ad.
	 */
	private void showChartBoost() {
		LoggingUtil.v("Called SpilSdk.showChartBoost()");
			ChartBoostUtil.showChartBoost(context);
	}

	/**
	 * Gets all config data as JSON
	 *
	 * @return the data as a JSON string
	 */
	@Override
	public String getConfigAll() {
		LoggingUtil.v("Called SpilSdk.getConfigAll()");
		return ConfigUtil.getConfigAll(context);
	}

	/**
	 * Gets a config value if it exists
	 *
	 * @param key
	 * @return the data for the key as a String
	 */
	@Override
	public String getConfigValue(String key) {
		LoggingUtil.v("Called SpilSdk.getConfigValue(String key)");
		return ConfigUtil.getConfigValue(key, context);
	}

	/**
	 * Request an update of the config data.
	 */
	@Override
	public void requestConfig() {
		LoggingUtil.v("Called SpilSdk.requestConfig()");
		ConfigUtil.requestConfig(context);
	}

	/**
	 * Request all packages
	 */
	@Override
	public void requestPackages() {
		LoggingUtil.v("Called SpilSdk.requestPackages()");
		PackageUtil.requestPackages(context);
	}

	/**
	 * Get the packages stored
	 *
	 * @return a JSON String with all packages or null
	 */
	@Override
	public String getAllPackages() {
		LoggingUtil.v("Called SpilSdk.getAllPackages()");
		return PackageUtil.getAllPackages(context);
	}

	/**
	 * Get the package by packageId
	 *
	 * @param packageId
	 * @return a JSON String representing the package or null
	 */
	@Override
	public String getPackage(String packageId) {
		LoggingUtil.v("Called SpilSdk.getPackage(String packageId)");
		return PackageUtil.getPackage(context, packageId);
	}

	/**
	 * Get the promotion by packageId
	 *
	 * @param packageId
	 * @return a JSON String representing the promotion or null
	 */
	@Override
	public String getPromotion(String packageId) {
		LoggingUtil.v("Called SpilSdk.getPromotion(String packageId)");
		return PackageUtil.getPromotion(context, packageId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LoggingUtil.v("Called SpilSdk.onCreate()");
		LoggingUtil.i("Enabling ChartBoost");
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// A value saved in shared preferences takes precedence; the config value is only the
		// fallback when no preference is saved.
		String cbAppId = prefs.getString("chartBoostAppId", getConfigValue("chartBoostAppId"));
		String cbAppSignature = prefs.getString("chartBoostAppSignature", getConfigValue("chartBoostAppSignature"));
		// Null or empty id or signature skips ChartBoost setup, but Chartboost.onCreate below
		// still runs.
		if (cbAppId != null && cbAppId.length() > 0 && cbAppSignature != null && cbAppSignature.length() > 0) {
			ChartBoostUtil.setupChartBoost(context, cbAppId, cbAppSignature);
			// Throws ClassCastException unless the context passed to the constructor is an
			// Activity.
			Chartboost.startWithAppId((Activity) context, cbAppId, cbAppSignature);
			// Cache the ChartBoost items at launch
			ChartBoostUtil.cacheChartBoostItems();
			LoggingUtil.d("ChartBoost initialised");
		} else {
			LoggingUtil.e("Could not initialise ChartBoost. Please make sure that there is a defaultGameConfig.json file present and that it contains a key and value for \"chartBoostAppId\" and \"chartBoostAppSignature\". In Unity defaultGameConfig.json should be placed in the StreamingAssets directory.");
		}
		Chartboost.onCreate((Activity) context);
	}

	@Override
	public void onStart() {
		// Every lifecycle hook calls the base class first, then forwards to Chartboost with the
		// Activity context.
		super.onStart();
		LoggingUtil.v("Called SpilSdk.onStart()");
		Chartboost.onStart((Activity) context);
	}

	@Override
	public void onResume() {
		super.onResume();
		LoggingUtil.v("Called SpilSdk.onResume()");
		Chartboost.onResume((Activity) context);
	}

	@Override
	public void onPause() {
		super.onPause();
		LoggingUtil.v("Called SpilSdk.onPause()");
		Chartboost.onPause((Activity) context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LoggingUtil.v("Called SpilSdk.onDestroy()");
		// ChartBoost is stopped here rather than in onStop()
		Chartboost.onStop((Activity) context);
	}

	@Override
	public void onBackPressed() {
		// Returns early when Chartboost consumes the back press; otherwise nothing else happens
		// here, so the caller keeps the default behaviour.
		LoggingUtil.v("Called SpilSdk.onBackPressed()");
		// If an interstitial is on screen, close it. Otherwise continue as normal
		if (Chartboost.onBackPressed()) {
			return;
		}
	}

}
