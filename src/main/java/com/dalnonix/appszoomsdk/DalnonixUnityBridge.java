/*
 * Static entry points for Unity code to drive the Dalnonix SDK: start, fetch and show are posted
 * to the activity's UI thread through Runnables, while the availability check runs on the caller's
 * thread.
 */
package com.dalnonix.appszoomsdk;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class DalnonixUnityBridge extends UnityPlayerActivity {
	
	 public static void start(UnityPlayerActivity activity) {
		 activity.runOnUiThread(new StartRunnable(activity));
	 }
	 
	 public static void fetchAd(UnityPlayerActivity activity, String tag) {
		 // Empty object and listener names make FetchAdRunnable skip the ready callback.
		 DalnonixUnityBridge.fetchAd(activity, tag, "", "");
	 }
	 
	 public static void fetchAd(UnityPlayerActivity activity, String tag, String obj, String listener) {
		 activity.runOnUiThread(new FetchAdRunnable(obj, listener, tag));
	 }
	 
	 public static void showAd(UnityPlayerActivity activity, String tag) {
		 activity.runOnUiThread(new ShowAdRunnable(tag, activity));
	 }
	 
	 public static boolean isAdAvailable(UnityPlayerActivity activity, String tag) {
		 // An empty tag selects the untagged ad check.
		 return tag.isEmpty() ? Dalnonix.isAdAvailable() : Dalnonix.isAdAvailable(tag);
	 }
	 
	 static void sendReadyMessage(String obj, String listener) {
		 UnityPlayer.UnitySendMessage(obj, listener, "READY");
	 }
}
