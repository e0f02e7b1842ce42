package com.ixdanix.spilsdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.interfaces.ISpilActivityAdvanced;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declare any activity that needs to react or wants to support Spil SDK functionality in this way.
 */
public class SpilUnityActivity extends UnityPlayerActivity implements ISpilActivityAdvanced {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggingUtil.v("Called SpilUnityActivity.onCreate(Bundle savedInstanceState)");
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
        LoggingUtil.v("Called SpilUnityActivity.onDestroy()");
        SpilSdk.getInstance(this).onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();
        LoggingUtil.v("Called SpilUnityActivity.onPause()");
        SpilSdk.getInstance(this).onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggingUtil.v("Called SpilUnityActivity.onResume()");
        SpilSdk.getInstance(this).onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoggingUtil.v("Called SpilUnityActivity.onStart()");
        SpilSdk.getInstance(this).onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LoggingUtil.v("Called SpilUnityActivity.onBackPressed()");
        SpilSdk.getInstance(this).onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LoggingUtil.v("Called SpilUnityActivity.onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)");
        SpilSdk.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void reportActivityStart() {
        LoggingUtil.v("Called SpilUnityActivity.reportActivityStart()");
        SpilSdk.getInstance(this).reportActivityStart();
    }

    public void reportActivityStop() {
        LoggingUtil.v("Called SpilUnityActivity.reportActivityStop()");
        SpilSdk.getInstance(this).reportActivityStop();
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
        LoggingUtil.v("Called SpilUnityActivity.trackEvent(String eventName, HashMap<String, String> parameters)");
        SpilSdk.getInstance(this).trackSpecialEvent(eventName, params);
    }

    /*-------------------------------------------------------------------------------------------*/
    /* PUSH NOTIFICATIONS                                                                        */
    /*-------------------------------------------------------------------------------------------*/
    /**
     * Enable push notifications.
     */
    @Override
    public void enableNotifications() {
        LoggingUtil.v("Called SpilUnityActivity.enableNotifications()");
        SpilSdk.getInstance(this).enableNotifications();
    }

    /**
     * Disable push notifications.
     */
    @Override
    public void disableNotification() {
        LoggingUtil.v("Called SpilUnityActivity.disableNotification()");
        SpilSdk.getInstance(this).disableNotifications();
    }

    /**
     * Private helper function to send rewards to unity
     *
     * @param notificationData The data of the notification
     */
    private void sendNotificationRewardsToUnity(String notificationData) {
        LoggingUtil.v("Called SpilUnityActivity.sendNotificationRewardsToUnity(String notificationData)");
        ResponseEvent responseEvent = new ResponseEvent();
        responseEvent.setName("reward");
        responseEvent.setType("notificationReward");
        responseEvent.setAction("receive");

        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject nData = new JSONObject(notificationData);
            String key = "";
            for (Iterator<String> iter = nData.keys(); iter.hasNext(); ) {
                key = iter.next();
                break;
            }
            jsonObject.put("currencyName", key);
            jsonObject.put("currencyId", key);
            jsonObject.put("reward", nData.getString(key));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        responseEvent.addData("eventData", jsonObject);
        SpilSdk.getInstance(this.getApplicationContext()).sendDataToUnity(responseEvent.toJSONString());
        LoggingUtil.d(responseEvent.toJSONString());
    }

    /*-------------------------------------------------------------------------------------------*/
    /* CROSS PROMOTION EVENT HANDLING                                                            */
    /*-------------------------------------------------------------------------------------------*/
    /**
     * Force to register the device
     *
     * @param projectUnityID The id to be used as a key to identify the project
     */
    @Override
    public void registerDevice(String projectUnityID) {
        LoggingUtil.v("Called SpilUnityActivity.registerDevice(String projectID)");
        SpilSdk.getInstance(this).registerDevice(projectUnityID);
    }

    /**
     * Retrieve all the SDK config values
     *
     * @return A JSONObject as a string
     */
    @Override
    public String getConfigAll() {
        LoggingUtil.v("Called SpilUnityActivity.getConfigAll()");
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
        LoggingUtil.v("Called SpilUnityActivity.getConfigValue(String key)");
        return SpilSdk.getInstance(this).getConfigValue(key);
    }
    /**
     * Call this to request new cross promotion packages.
     */
    @Override
    public void requestPackages(){
        LoggingUtil.v("Called SpilUnityActivity.requestPackages()");
        SpilSdk.getInstance(this).requestPackages();
    }

    /**
     * Retrieve a String (in JSON format) with all the available packages associated to this app.
     *
     * @return A String in JSON format with all the available packages that this game can promote.
     */
    @Override
    public String getAllPackages() {
        LoggingUtil.v("Called SpilUnityActivity.getAllPackages()");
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
        LoggingUtil.v("Called SpilUnityActivity.getPackage(String packageId)");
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
        LoggingUtil.v("Called SpilUnityActivity.getPromotion(String packageId)");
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
        LoggingUtil.v("Called SpilUnityActivity.startDFP(String adUnitId)");
        SpilSdk.getInstance(this).startDFP(adUnitId, null);
        LoggingUtil.d("Manually starting DFP should only be done in DEBUG Mode!!!");
    }

    /**
     * Start the Fyber SDK
     */
    @Override
    public void startFyber(String appId, String token){
        LoggingUtil.v("Called SpilUnityActivity.startFyber(String appId, String token)");
        SpilSdk.getInstance(this).startFyber(appId, token, null);
        LoggingUtil.d("Manually starting Fyber should only be done in DEBUG Mode!!!");
    }

    @Override
    public void startChartBoost(String appId, String appSignature){
        LoggingUtil.v("Called SpilUnityActivity.startChartBoost(String appId, String appSignature)");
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
        LoggingUtil.v("Called SpilUnityActivity.requestAd(String provider, String adType, boolean parentalGate)");
        SpilSdk.getInstance(this).requestAd(spilProviderName, adType, parentalGate);
        LoggingUtil.d("Manually showing Ads should only be done in DEBUG Mode!!!");
    }

    /**
     * Show a video
     */
    @Override
    public void playVideo() {
        LoggingUtil.v("Called SpilUnityActivity.playVideo()");
        SpilSdk.getInstance(this).playVideo();
    }

    /**
     * Show a playMoreApps/showWall/mediaWall
     */
    @Override
    public void playMoreApps() {
        LoggingUtil.v("Called SpilUnityActivity.playMoreApps()");
        SpilSdk.getInstance(this).playMoreApps();
    }

    @Override
    public String getSpilUID() {
        LoggingUtil.v("Called SpilUnityActivity.getSpilUID()");
        return SpilSdk.getInstance(this).getSpilUID();
    }

    /**
     * Clears the SDK log.
     */
    @Override
    public void clearLog() {
        LoggingUtil.v("Called SpilUnityActivity.clearLog()");
        SpilSdk.getInstance(this).clearLog();
    }
    /**
     * Returns the SDK log.
     */
    @Override
    public String getLog() {
        LoggingUtil.v("Called SpilUnityActivity.getLog()");
        return SpilSdk.getInstance(this).getLog();
    }
}
