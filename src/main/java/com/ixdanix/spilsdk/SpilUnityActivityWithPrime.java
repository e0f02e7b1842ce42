package com.ixdanix.spilsdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.greysonparrelli.permiso.Permiso;
import com.prime31.UnityPlayerNativeActivity;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.interfaces.ISpilActivityAdvanced;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SpilUnityActivityWithPrime extends UnityPlayerNativeActivity implements ISpilActivityAdvanced {

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggingUtil.v("Called SpilUnityActivityWithPrime.onCreate(Bundle savedInstanceState)");
        SpilSdk.getInstance(this).onCreate();

        // Make sure the AsyncTask class is loaded
        try {
            Class.forName("android.os.AsyncTask");
        } catch(Throwable ignore) {
            // ignored
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Retrieve from bundle notification info.
            String uniqueNotificationID = getIntent().getExtras().getString("uniqueNotificationID", null);
            String destination = getIntent().getExtras().getString("destination", null);
            String notificationData = getIntent().getExtras().getString("notificationData", null);

            // Report that the notification was opened
            if (uniqueNotificationID != null) {
                SpilSdk.getInstance(this).sendNotificationEvent(uniqueNotificationID, "notificationOpened");
            }

            /* If there are rewards associated to the notification,
             * send them to Unity as a ResponseEvent.
             */
            if(notificationData != null) {
                sendNotificationRewardsToUnity(notificationData);
            }
            // If a destination was passed, open its Play Store page ourselves
            // and finish the activity.
            if (destination != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + destination));
                startActivity(intent);
                finish();
            }
        }

        Permiso.getInstance().setActivity(this);
        Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
            @Override
            public void onPermissionResult(Permiso.ResultSet resultSet) {
                if (resultSet.isPermissionGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    UnityPlayer.UnitySendMessage("SpilSDK", "PermissionGranted", "android.permission.WRITE_EXTERNAL_STORAGE");
                } else {
                    UnityPlayer.UnitySendMessage("SpilSDK", "PermissionDenied", "android.permission.WRITE_EXTERNAL_STORAGE");
                }

                if (resultSet.isPermissionGranted("android.permission.READ_EXTERNAL_STORAGE")) {
                    UnityPlayer.UnitySendMessage("SpilSDK", "PermissionGranted", "android.permission.READ_EXTERNAL_STORAGE");
                } else {
                    UnityPlayer.UnitySendMessage("SpilSDK", "PermissionDenied", "android.permission.READ_EXTERNAL_STORAGE");
                }

                if (resultSet.isPermissionGranted("android.permission.ACCESS_NETWORK_STATE")) {
                    UnityPlayer.UnitySendMessage("SpilSDK", "PermissionGranted", "android.permission.ACCESS_NETWORK_STATE");
                } else {
                    UnityPlayer.UnitySendMessage("SpilSDK", "PermissionDenied", "android.permission.ACCESS_NETWORK_STATE");
                }

                if (resultSet.isPermissionGranted("android.permission.INTERNET")) {
                    UnityPlayer.UnitySendMessage("SpilSDK", "PermissionGranted", "android.permission.INTERNET");
                } else {
                    UnityPlayer.UnitySendMessage("SpilSDK", "PermissionDenied", "android.permission.INTERNET");
                }
            }

            @Override
            public void onRationaleRequested(Permiso.IOnRationaleProvided callback, String... permissions) {
                Permiso.getInstance().showRationaleInDialog("Game Permissions", "These permissions are required by the game in order to provide the full experience.", null, callback);
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoggingUtil.v("Called SpilUnityActivityWithPrime.onDestroy()");
        SpilSdk.getInstance(this).onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        LoggingUtil.v("Called SpilUnityActivityWithPrime.onPause()");
        SpilSdk.getInstance(this).onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggingUtil.v("Called SpilUnityActivityWithPrime.onResume()");
        SpilSdk.getInstance(this).onResume();
        Permiso.getInstance().setActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoggingUtil.v("Called SpilUnityActivityWithPrime.onStart()");
        SpilSdk.getInstance(this).onStart();
    }

    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LoggingUtil.v("Called SpilUnityActivityWithPrime.onBackPressed()");
        SpilSdk.getInstance(this).onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LoggingUtil.v("Called SpilUnityActivity.onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)");
        Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
        SpilSdk.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /*
     * Public methods to be called by Unity
     */

    /**
     * Tracks an Event with the given name.
     *
     * @param eventName The name of the Event to track.
     * @param parameters HashMap of key/value String pairs, with optional parameters to send along.
     */
	@Override
	public void trackEvent(String eventName, HashMap<String,String> parameters) {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.trackEvent(String eventName, HashMap<String, String> parameters)");
	SpilSdk.getInstance(this).trackSpecialEvent(eventName, parameters);
	}

    /**
     * Update the game specific info for this device.
     *
     * @param values Additional key/value pairs associated to the user, contained in a HashMap.
     */
    public void updateGameData(HashMap<String, String> values) {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.updateGameData(HashMap<String, String> values)");
        if (values != null) {
            SpilSdk.getInstance(this).updateGamedData(values);
        }
    }

  	/**
     * Enable notifications for the current device
     */
    @Override
    public void enableNotifications() {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.enableNotifications()");
        SpilSdk.getInstance(this).enableNotifications();
    }

	/**
     * Disable notifications for the current device
     */
    @Override
    public void disableNotification() {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.disableNotification()");
        SpilSdk.getInstance(this).disableNotifications();
    }

    /*
     * Internal, private methods
     */

    private void sendNotificationRewardsToUnity(String notificationData) {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.sendNotificationRewardsToUnity(String notificationData)");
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
        // Add event param
        if (jsonObject != null) {
            responseEvent.addData("eventData", jsonObject);
        }

        // Send it to Unity
        SpilSdk.getInstance(getApplicationContext()).sendDataToUnity(responseEvent.toJSONString());
        LoggingUtil.d(responseEvent.toJSONString());
    }

	  /*
     * Public methods to be called by Unity for Advanced features
     */

    /**
     * Registers the device.
     *
     * @param projectID The project ID to register the device with.
     */
	@Override
	public void registerDevice(String projectID) {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.registerDevice(String projectID)");
        SpilSdk.getInstance(this).registerDevice(projectID);
	}

    /*
    * Gets all of the Spil Config values.
    *
    * @return String The configuration values.
    */
    @Override
    public String getConfigAll() {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.getConfigAll()");
        return SpilSdk.getInstance(this).getConfigAll();
    }

    /*
    * Gets a single Spil Config value.
    *
    * @param key The key that you want to get the configuration value for.
    */
    @Override
    public String getConfigValue(String key) {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.getConfigValue(String key)");
        return SpilSdk.getInstance(this).getConfigValue(key);
    }


	  /**
     * Requests packages for the current device
     */
    @Override
    public void requestPackages() {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.requestPackages()");
        SpilSdk.getInstance(this).requestPackages();
    }



	   /**
     * Returns all packages for the current device
     *
     * @return String All the packages.
     */
    @Override
    public String getAllPackages() {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.getAllPackages()");
        return SpilSdk.getInstance(this).getAllPackages();
    }

    /**
     * Return a special package for the current device
     *
     * @param packageId Uniquely identifier of the package
     *
     * @return String The package
     */
    @Override
    public String getPackage(String packageId) {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.getPackage(String packageId)");
        return SpilSdk.getInstance(this).getPackage(packageId);
    }

	  /**
     * Return a promotion for a particular reference id
     *
     * @param packageId Unique promotion identifier
     *
     * @return String promotional info
     */
    @Override
    public String getPromotion(String packageId) {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.getPromotion(String packageId)");
        return SpilSdk.getInstance(this).getPromotion(packageId);
    }


    /**
     * Explicitly starts the DFP SDK.
     *
     * Only intended for debug mode.
     *
     * @param adUnitId the DFP AdUnitID.
     */
    @Override
    public void startDFP(String adUnitId) {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.startDFP(String adUnitId)");
        SpilSdk.getInstance(this).startDFP(adUnitId, null);
        LoggingUtil.d("Manually starting DFP should only be done in DEBUG Mode!!!");
    }

    /**
     * Explicitly starts the Fyber SDK.
     *
     * Only intended for debug mode.
     *
     * @param appId the Fyber appID.
     * @param token the Fyber token.
     */
    @Override
    public void startFyber(String appId, String token) {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.startFyber(String appId, String token)");
        SpilSdk.getInstance(this).startFyber(appId, token, null);
        LoggingUtil.d("Manually starting Fyber should only be done in DEBUG Mode!!!");
    }

    /**
     * Explicitly starts the Chartboost SDK.
     * Only intended for debug mode.
     *
     * @param appId the ChartBoost app id
     * @param appSignature the ChartBoost app signature
     */
    @Override
    public void startChartBoost(String appId, String appSignature) {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.startChartBoost(String appId, String appSignature)");
        SpilSdk.getInstance(this).setupChartBoost(appId, appSignature);
        LoggingUtil.d("Manually starting ChartBoost should only be done in DEBUG Mode!!!");
    }

    /**
     * Request an ad.
     *
     * @param provider     the name of the provider to use.
     * @param adType       the type of ad to request.
     * @param parentalGate whether a parental gate is used.
     */
    @Override
    public void requestAd(String provider, String adType, boolean parentalGate) {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.requestAd(String provider, String adType, boolean parentalGate)");
        SpilSdk.getInstance(this).requestAd(provider, adType, parentalGate);
        LoggingUtil.d("Manually showing Ads should only be done in DEBUG Mode!!!");
    }

    /**
     * Play a video.
     */
    @Override
    public void playVideo() {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.playVideo()");
        SpilSdk.getInstance(this).playVideo();
    }

    /**
     * Shows more applications.
     */
    @Override
    public void playMoreApps() {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.playMoreApps()");
        SpilSdk.getInstance(this).playMoreApps();
    }

    /**
     * Return the current Spil UID from the device
     *
     * @return String the current spil unique id for this device
     */
    @Override
    public String getSpilUID() {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.getSpilUID()");
        return SpilSdk.getInstance(this).getSpilUID();
    }

    /**
     * Clears the log.
     */
    @Override
    public void clearLog() {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.clearLog()");
        SpilSdk.getInstance(this).clearLog();
    }

    /**
     * Returns the log.
     */
    @Override
    public String getLog() {
        LoggingUtil.v("Called SpilUnityActivityWithPrime.getLog()");
        return SpilSdk.getInstance(this).getLog();
    }
}
