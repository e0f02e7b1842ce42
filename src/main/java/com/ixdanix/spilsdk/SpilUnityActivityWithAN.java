package com.ixdanix.spilsdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.androidnative.AndroidNativeBridge;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.interfaces.ISpilActivityAdvanced;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SpilUnityActivityWithAN extends AndroidNativeBridge implements ISpilActivityAdvanced {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoggingUtil.v("Called SpilUnityActivityWithAN.onCreate(Bundle savedInstanceState)");
		SpilSdk.getInstance(this).onCreate();

		// Load AsyncTask early on the main thread
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
			// ignored
		}

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {

			String uniqueNotificationID = this.getIntent().getExtras().getString("uniqueNotificationID", null);
			String destination  = this.getIntent().getExtras().getString("destination", null);
			String notificationData  = this.getIntent().getExtras().getString("notificationData", null);

			if (uniqueNotificationID != null) {
				SpilSdk.getInstance(this).sendNotificationEvent(uniqueNotificationID, "notificationOpened");
			}
			if (notificationData != null) {
				sendNotificationRewardsToUnity(notificationData);
			}
			if (destination != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + destination));
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LoggingUtil.v("Called SpilUnityActivityWithAN.onDestroy()");
		SpilSdk.getInstance(this).onDestroy();
	}

	@Override
	public void onPause(){
		super.onPause();
		LoggingUtil.v("Called SpilUnityActivityWithAN.onPause()");
		SpilSdk.getInstance(this).onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		LoggingUtil.v("Called SpilUnityActivityWithAN.onResume()");
		SpilSdk.getInstance(this).onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		LoggingUtil.v("Called SpilUnityActivityWithAN.onStart()");
		SpilSdk.getInstance(this).onStart();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		LoggingUtil.v("Called SpilUnityActivityWithAN.onBackPressed()");
		SpilSdk.getInstance(this).onBackPressed();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		LoggingUtil.v("Called SpilUnityActivityWithAN.onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)");
		SpilSdk.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	/*-------------------------------------------------------------------------------------------*/
	/* SPIL EVENT HANDLING                                                                                 */
	/*-------------------------------------------------------------------------------------------*/
	/**
	 * Report a Spil event to be handled by the SDK
	 *
	 * @param eventName The name of the event. ex: "levelBegin"
	 * @param params A HashMap(String, String) of parameters of the event.
	 */
	@Override
	public void trackEvent(String eventName, HashMap<String, String> params) {
		LoggingUtil.v("Called SpilUnityActivityWithAN.trackEvent(String eventName, HashMap<String, String> parameters)");
		SpilSdk.getInstance(this).trackSpecialEvent(eventName, params);
	}

	public void updateGameData(HashMap<String, String> keyValues) {
		LoggingUtil.v("Called SpilUnityActivityWithAN.updateGameData(HashMap<String, String> values)");
		if (keyValues != null) {
			SpilSdk.getInstance(this).updateGamedData(keyValues);
		}
	}

	/*-------------------------------------------------------------------------------------------*/
	/* PUSH NOTIFICATIONS                                                                        */
	/*-------------------------------------------------------------------------------------------*/
	/**
	 * Enable push notifications.
	 */
	@Override
	public void enableNotifications() {
		LoggingUtil.v("Called SpilUnityActivityWithAN.enableNotifications()");
		SpilSdk.getInstance(this).enableNotifications();
	}

	/**
	 * Disable push notifications.
	 */
	@Override
	public void disableNotification() {
		LoggingUtil.v("Called SpilUnityActivityWithAN.disableNotification()");
		SpilSdk.getInstance(this).disableNotifications();
	}

	/**
	 * Private helper function to send rewards to unity
	 *
	 * @param notificationData The data of the notification
	 */
	private void sendNotificationRewardsToUnity(String notificationData) {
		LoggingUtil.v("Called SpilUnityActivityWithAN.sendNotificationRewardsToUnity(String notificationData)");
		ResponseEvent responseEvent = new ResponseEvent();
		responseEvent.setName("reward");
		responseEvent.setType("notificationReward");
		responseEvent.setAction("receive");

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(notificationData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonObject != null) {
			responseEvent.addData("eventData", jsonObject);
		}

		SpilSdk.getInstance(getApplicationContext()).sendDataToUnity(responseEvent.toJSONString());
		LoggingUtil.d(responseEvent.toJSONString());
	}

	/*-------------------------------------------------------------------------------------------*/
	/* CROSS PROMOTION EVENT HANDLING                                                            */
	/*-------------------------------------------------------------------------------------------*/
	/**
	 * Force to register the device
	 *
	 * @param projectID The id to be used as a key to identify the project
	 */
	@Override
	public void registerDevice(String projectID) {
		LoggingUtil.v("Called SpilUnityActivityWithAN.registerDevice(String projectID)");
		SpilSdk.getInstance(this).registerDevice(projectID);
	}

	/**
	 * Retrieve all the SDK config values
	 *
	 * @return A JSONObject as a string
	 */
	@Override
	public String getConfigAll() {
		LoggingUtil.v("Called SpilUnityActivityWithAN.getConfigAll()");
		return SpilSdk.getInstance(this).getConfigAll();
	}

	/**
	 * Retrieve a specific config value
	 *
	 * @param key The key to look for
	 * @return The value of the key
	 */
	@Override
	public String getConfigValue(String key) {
		LoggingUtil.v("Called SpilUnityActivityWithAN.getConfigValue(String key)");
		return SpilSdk.getInstance(this).getConfigValue(key);
	}
	/**
	 * Call this to request new cross promotion packages.
	 */
	@Override
	public void requestPackages(){
		LoggingUtil.v("Called SpilUnityActivityWithAN.requestPackages()");
		SpilSdk.getInstance(this).requestPackages();
	}

	/**
	 * Retrieve a String (in JSON format) with all the available packages associated to this app.
	 *
	 * @return A String in JSON format with all the available packages that this game can promote.
	 */
	@Override
	public String getAllPackages() {
		LoggingUtil.v("Called SpilUnityActivityWithAN.getAllPackages()");
		return SpilSdk.getInstance(this).getAllPackages();
	}

	/**
	 * Retrieve a String (in JSON format) with the information about a specific cross promotional package.
	 *
	 * @param packageId The cross promotion campaign's packageId.
	 * @return A String in JSON format with the information of the specific package with id = packageId
	 */
	@Override
	public String getPackage(String packageId) {
		LoggingUtil.v("Called SpilUnityActivityWithAN.getPackage(String packageId)");
		return SpilSdk.getInstance(this).getPackage(packageId);
	}


	/**
	 * Retrieve a String (in JSON format) with the promotion information of a specific package.
	 *
	 * @param packageId The cross promotion campaign's packageId.
	 * @return A String in JSON format with the promotion of the package.
	 */
	@Override
	public String getPromotion(String packageId) {
		LoggingUtil.v("Called SpilUnityActivityWithAN.getPromotion(String packageId)");
		return SpilSdk.getInstance(this).getPromotion(packageId);

	}

	/*-------------------------------------------------------------------------------------------*/
	/* MONETISATION                                                                       */
	/*-------------------------------------------------------------------------------------------*/
	/**
	 * Start the DoubleClick For Publisher SDK
	 *
	 * @param adUnitId The ad unit ID
	 */
	@Override
	public void startDFP(String adUnitId) {
		LoggingUtil.v("Called SpilUnityActivityWithAN.startDFP(String adUnitId)");
		SpilSdk.getInstance(this).startDFP(adUnitId, null);
		LoggingUtil.d("Manually starting DFP should only be done in DEBUG Mode!!!");
	}

	/**
	 * Start the Fyber SDK
	 */
	@Override
	public void startFyber(String appId, String token){
		LoggingUtil.v("Called SpilUnityActivityWithAN.startFyber(String appId, String token)");
		SpilSdk.getInstance(this).startFyber(appId, token, null);
		LoggingUtil.d("Manually starting Fyber should only be done in DEBUG Mode!!!");
	}

	@Override
	public void startChartBoost(String appId, String appSignature){
		LoggingUtil.v("Called SpilUnityActivityWithAN.startChartBoost(String appId, String appSignature)");
		SpilSdk.getInstance(this).setupChartBoost(appId, appSignature);
		LoggingUtil.d("Manually starting ChartBoost should only be done in DEBUG Mode!!!");
	}

	/**
	 * Show an ad from the specified provider
	 *
	 * @param spilProviderName The provider we want to show ads
	 * @param adType video|interstitial
	 * @param parentalGate parental gate flag, true|false
	 */
	@Override
	public void requestAd(String spilProviderName, String adType, boolean parentalGate) {
		LoggingUtil.v("Called SpilUnityActivityWithAN.requestAd(String provider, String adType, boolean parentalGate)");
		SpilSdk.getInstance(this).requestAd(spilProviderName, adType, parentalGate);
		LoggingUtil.d("Manually showing Ads should only be done in DEBUG Mode!!!");
	}

	/**
	 * Show a video
	 */
	@Override
	public void playVideo() {
		LoggingUtil.v("Called SpilUnityActivityWithAN.playVideo()");
		SpilSdk.getInstance(this).playVideo();
	}

	/**
	 * Show a playMoreApps/showWall/mediaWall
	 */
	@Override
	public void playMoreApps() {
		LoggingUtil.v("Called SpilUnityActivityWithAN.playMoreApps()");
		SpilSdk.getInstance(this).playMoreApps();
	}

	@Override
	public String getSpilUID() {
		LoggingUtil.v("Called SpilUnityActivityWithAN.getSpilUID()");
		return SpilSdk.getInstance(this).getSpilUID();
	}

	/**
	 * Clears the SDK log.
	 */
	@Override
	public void clearLog() {
		LoggingUtil.v("Called SpilUnityActivityWithAN.clearLog()");
		SpilSdk.getInstance(this).clearLog();
	}
	/**
	 * Returns the SDK log.
	 */
	@Override
	public String getLog() {
		LoggingUtil.v("Called SpilUnityActivityWithAN.getLog()");
		return SpilSdk.getInstance(this).getLog();
	}
}
