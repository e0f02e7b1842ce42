package com.ixdanix.spilsdk.pushnotifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Contains methods for managing push notifications.
 *
 */
public class NotificationManager { 
	
	/**
	 * This field is public and not final, so any caller can reassign it.
	 */
	public static String TAG = "notificationManager";
	
	/**
	 * Enables push notifications.
	 * 
	 * @param context
	 * 			The application context.
	 */
	public static void enableNotifications(final Context context) {
        LoggingUtil.v("Called NotificationManager.enableNotifications(Context context)");

		// Init Settings
		SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), 0);
	    SharedPreferences.Editor editor = sharedPref.edit();

	    // This is the same key and file that checkNotificationStatus reads. apply() writes to disk
	    // in the background, but a read straight after still sees the new value in memory.
	    editor.putBoolean("notificationStatus", true);
	    editor.apply();
	}
	
	/**
	 * Disables push notifications.
	 * 
	 * @param context
	 *          The application context.
	 */
	public static void disableNotifications(final Context context) {
        LoggingUtil.v("Called NotificationManager.disableNotifications(Context context)");

		// Init Settings
		SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), 0);
	    SharedPreferences.Editor editor = sharedPref.edit();

	    editor.putBoolean("notificationStatus", false);
	    editor.apply();
	}
	
	/**
	 * Checks the status of push notifications.
	 * 
	 * @param context
	 *          The application context.
	 *          
	 * @return True if push notification are enabled, otherwise false.
	 */
	public static boolean checkNotificationStatus(final Context context) {
        LoggingUtil.v("Called NotificationManager.checkNotificationStatus(Context context)");

        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), 0);
		// The default is false, so notifications stay off until enableNotifications has been
		// called at least once.
		return sharedPref.getBoolean("notificationStatus", false);
	}

	/**
	 * Processes the push notification based on its "action" parameter.
	 *
	 * @param context
	 *          The application context.
	 * @param data
	 *          The JSON containing the push notification.
	 */
	public static void processNotificationForShowing(final Context context, final JSONObject data) {
        LoggingUtil.v("Called NotificationManager.processNotificationForShowing(Context context, JSONObject jsonObject)");

		// Any JSON or SDK failure ends up in the catch below. In that case the analytics events
		// and resetContext are skipped.
		try {

			// If game is not running, show notification to user
			if (!SpilSdk.getInstance(context).isAppRunning()) {

				// Get basic properties from input
				String title = null;
				if (data.has("title"))
					title = data.getString("title");

				String message = null;
				if (data.has("message"))
					message = data.getString("message");

				String uniqueNotificationID = null;
				if (data.has("uniqueNotificationID"))
					uniqueNotificationID = data.getString("uniqueNotificationID");

				// What kind of notification do we need to send?
				if (data.has("action")) {

					// Get action
					String action = data.getString("action");

					// The action match ignores case and surrounding spaces, so " Reward " counts
					// as "reward". An unknown action shows nothing, but notificationReceived is
					// still sent.
					switch (action.toLowerCase().trim()) {
					case "basic":

						showNotificationSimple(context, title, message, uniqueNotificationID); 

						break;
					case "reward":

						// Get reward object
						JSONObject notificationData = null;				
						if (data.has("notificationData"))
							notificationData = data.getJSONObject("notificationData");

						// notificationData may be null here. The reward extra is then left off the
						// launch intent.
						showNotificationWithReward(context, title, message, uniqueNotificationID, notificationData); 

						break;
					case "crosspromotion":
						// Get destination
						String destination = null;
						if (data.has("destination"))
							destination = data.getString("destination");

						showNotificationWithDestination(context, title, message, uniqueNotificationID, destination); 

						break;
					default:
						break;
					}
				} else {

					// No action given, show a basic notification
					showNotificationSimple(context, title, message, uniqueNotificationID); 
				}

				// Send out analytic event notificationReceived
				SpilSdk.getInstance(context).sendNotificationEvent(uniqueNotificationID, "notificationReceived");

				// Reset the SDK context, which the push may have bound to the application; while
				// the game runs, its Activity keeps the SDK.
				SpilSdk.resetContext();
			} else {

				// Show message in console
				LoggingUtil.d("ignored showing notification as the game is already running");

				// First get unique notification ID
				String uniqueNotificationID = null;
				// When the app is running, nothing is shown. notificationReceived is sent only if
				// an ID is present, but notificationOpened below is sent even with a null ID.
				if (data.has("uniqueNotificationID")) {
					uniqueNotificationID = data.getString("uniqueNotificationID");	

					// Send out analytic event notificationReceived
					SpilSdk.getInstance(context).sendNotificationEvent(uniqueNotificationID, "notificationReceived");
				}

				// Handle reward for app if the game is running
				JSONObject notificationData = null;				
				// Rewards are delivered straight away because the user will not tap a
				// notification.
				if (data.has("notificationData")) {
					notificationData = data.getJSONObject("notificationData");			

					// Send rewards to Unity
					sendNotificationRewardsToUnity(context, notificationData);
				}

				// Send out analytic event notificationOpened
				SpilSdk.getInstance(context).sendNotificationEvent(uniqueNotificationID, "notificationOpened");
			}    

		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}
	
	/**
	 * Shows a basic notification that opens the application when it is pressed.
	 * 
	 * @param context
	 *          The application context.
	 *          
	 * @param title
	 *          The notification title.  
	 *          
	 * @param message
	 *          The notification message.
	 *          
	 * @param uniqueNotificationID
	 *          The unique notification ID.
	 */
	public static void showNotificationSimple(final Context context, final String title, final String message, final String uniqueNotificationID) {
        LoggingUtil.v("Called NotificationManager.showNotificationSimple(final Context context, final String title, final String message, final String uniqueNotificationID)");

		// This check runs on the calling thread. Building and posting the notification is queued
		// onto the main looper, so this method returns before the notification appears.
		if (checkNotificationStatus(context)) {
			
			// prepare Main thread handler
			Handler handler = new Handler(Looper.getMainLooper());
			
			// switch to main thread
			handler.post(new Runnable() {

				@Override
				public void run() {

					// A missing launch intent (null) or a missing package throws here. The
					// exception is caught and nothing is shown.
					try {

						// Get application package name
						String pkg = context.getPackageName();

						// Get Package Manager
						PackageManager packageManager = context.getPackageManager();

						// Get application info
						ApplicationInfo appInfo = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);

						// Get resources for application
						Resources res = packageManager.getResourcesForApplication(appInfo);

						// Get the icon resource ID
						int iconResID = appInfo.icon;

						// Create Bitmap for application icon
						Bitmap appIconBitmap = BitmapFactory.decodeResource(res, iconResID);

						// Configure notification builder
						NotificationCompat.Builder mBuilder =
								new NotificationCompat.Builder(context)
						.setSmallIcon(iconResID)
						.setLargeIcon(appIconBitmap)
						.setContentTitle(title)
						.setContentText(message)
						.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
						.setAutoCancel(true)
						.setLights(Color.GREEN, 300, 100);

						// Get intent to start default application
						Intent resultIntent = packageManager.getLaunchIntentForPackage(pkg);

						// Add unique notification ID to intent
						resultIntent.putExtra("uniqueNotificationID", uniqueNotificationID);	

						// The stack builder object will contain an artificial back stack for the started Activity.
						TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

						// Adds the back stack for the Intent
						stackBuilder.addNextIntent(resultIntent);

						// Gets a PendingIntent containing the entire back stack
						PendingIntent resultPendingIntent =  stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
						// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent.
						// Each new notification overwrites the extras of the previous one.
						mBuilder.setContentIntent(resultPendingIntent);

						// Create manager
						android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

						// Show notification. Use same ID to not stack up
						mNotificationManager.notify(1234, mBuilder.build());

						// Every variant uses ID 1234, so a new notification replaces any one still
						// showing, whatever its kind.
						LoggingUtil.d("show notification done");
					} catch (Exception ex) {

						ex.printStackTrace();
					}

				}
			});
		}
	}
	
	/**
	 * Shows a notification with rewards if it is pressed.
	 * 
	 * @param context
	 *          The application context.
	 *          
	 * @param title
	 *          The notification title.  
	 *          
	 * @param message
	 *          The notification message.
	 *          
	 * @param uniqueNotificationID
	 *          The unique notification ID.
	 * 
	 * @param notificationData
	 *          The reward data that will be given once the notification is pressed.
	 */
	public static void showNotificationWithReward (final Context context, final String title, final String message, final String uniqueNotificationID, final JSONObject notificationData) {
        LoggingUtil.v("Called NotificationManager.showNotificationWithReward(final Context context, final String title, final String message, final String uniqueNotificationID, final JSONObject notificationData)");

		// The same disabled check applies here. When disabled, the reward data is dropped rather
		// than delivered.
		if (checkNotificationStatus(context)) {
	
			// prepare Main thread handler
			Handler handler = new Handler(Looper.getMainLooper());
	
			// switch to main thread
			handler.post(new Runnable() {
	
				@Override
				public void run() {
	
					try {
	
						// Get application package name
						String pkg = context.getPackageName();
	
						// Get Package Manager
						PackageManager packageManager = context.getPackageManager();
	
						// Get application info
						ApplicationInfo appInfo = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
	
						// Get resources for application
						Resources res = packageManager.getResourcesForApplication(appInfo);
	
						// Get the icon resource ID
						int iconResID = appInfo.icon;
	
						// Create Bitmap for application icon
						Bitmap appIconBitmap = BitmapFactory.decodeResource(res, iconResID);
	
						// Configure notification builder
						NotificationCompat.Builder mBuilder =
								new NotificationCompat.Builder(context)
						.setSmallIcon(iconResID)
						.setLargeIcon(appIconBitmap)
						.setContentTitle(title)
						.setContentText(message)
						.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
						.setAutoCancel(true)
						.setLights(Color.GREEN, 300, 100);
	
						// Get intent to start default application
						Intent resultIntent = packageManager.getLaunchIntentForPackage(pkg);
	
						// Add unique notification ID to intent
						resultIntent.putExtra("uniqueNotificationID", uniqueNotificationID);	
	
						// Add reward data to starting intent if present
						if (notificationData != null) {
							// The reward is passed as a JSON string extra. The launched activity
							// must parse it back into JSON.
							resultIntent.putExtra("notificationData", notificationData.toString());
						}
	
						// The stack builder object will contain an artificial back stack for the started Activity.
						TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
	
						// Adds the back stack for the Intent
						stackBuilder.addNextIntent(resultIntent);
	
						// Gets a PendingIntent containing the entire back stack
						PendingIntent resultPendingIntent =  stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
						// This shares request code 0 with the other variants. A newer simple
						// notification replaces the reward extras held by this intent.
						mBuilder.setContentIntent(resultPendingIntent);
	
						// Create manager
						android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	
						// Show notification. Use same ID to not stack up
						mNotificationManager.notify(1234, mBuilder.build());
	
						LoggingUtil.d("show notification with reward done");
					} catch (Exception ex) {
	
						ex.printStackTrace();
					}
	
				}
			});
		}
	}
	
	/**
	 * Shows a notification with a destination if it is pressed.
	 * 
	 * @param context
	 *          The application context.
	 *          
	 * @param title
	 *          The notification title.  
	 *          
	 * @param message
	 *          The notification message.
	 *          
	 * @param uniqueNotificationID
	 *          The unique notification ID.
	 *
	 * @param destination
	 *          The notification destination which will be processed once the notification is pressed.
	 */
	public static void showNotificationWithDestination(final Context context, final String title, final String message, final String uniqueNotificationID, final String destination) {		
        LoggingUtil.v("Called NotificationManager.showNotificationWithDestination(final Context context, final String title, final String message, final String uniqueNotificationID, final String destination)");

		// This behaves the same as the other show methods. Only the optional "destination" extra
		// differs.
		if (checkNotificationStatus(context)) {
	
			// prepare Main thread handler
			Handler handler = new Handler(Looper.getMainLooper());
	
			// switch to main thread
			handler.post(new Runnable() {
	
				@Override
				public void run() {
	
					try {
	
						// Get application package name
						String pkg = context.getPackageName();
	
						// Get Package Manager
						PackageManager packageManager = context.getPackageManager();
	
						// Get application info
						ApplicationInfo appInfo = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
	
						// Get resources for application
						Resources res = packageManager.getResourcesForApplication(appInfo);
	
						// Get the icon resource ID
						int iconResID = appInfo.icon;
	
						// Create Bitmap for application icon
						Bitmap appIconBitmap = BitmapFactory.decodeResource(res, iconResID);
	
						// Configure notification builder
						NotificationCompat.Builder mBuilder =
								new NotificationCompat.Builder(context)
						.setSmallIcon(iconResID)
						.setLargeIcon(appIconBitmap)
						.setContentTitle(title)
						.setContentText(message)
						.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
						.setAutoCancel(true)
						.setLights(Color.GREEN, 300, 100);
	
						// Get intent to start default application
						Intent resultIntent = packageManager.getLaunchIntentForPackage(pkg);
	
						// Add unique notification ID to intent
						resultIntent.putExtra("uniqueNotificationID", uniqueNotificationID);	
	
						// Add destination to starting intent if present
						if (destination != null) {

                            // Destination has been set so add to starting intent
                            resultIntent.putExtra("destination", destination);
						}
	
						// The stack builder object will contain an artificial back stack for the started Activity.
						TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
	
						// Adds the back stack for the Intent
						stackBuilder.addNextIntent(resultIntent);
	
						// Gets a PendingIntent containing the entire back stack
						PendingIntent resultPendingIntent =  stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
						// The shared request code 0 means a newer notification's extras replace
						// this destination.
						mBuilder.setContentIntent(resultPendingIntent);
	
						// Create manager
						android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	
						// Show notification. Use same ID to not stack up
						mNotificationManager.notify(1234, mBuilder.build());
	
						LoggingUtil.d("show notification with destination done");
					} catch (Exception ex) {
	
						ex.printStackTrace();
					}
	
				}
			});
		}
	}

	/**
	 * Sends notification rewards to the Unity engine.
	 * 
	 * @param context
	 *          The application context.
	 * @param nData
	 *          The json with the push notification message.
	 */
	private static void sendNotificationRewardsToUnity(final Context context, final JSONObject nData) {		
        // This expects nData to hold a single currency-to-amount entry, for example {"gold":"50"}.
        // That gives currencyName and currencyId "gold" and reward "50".
        LoggingUtil.v("Called NotificationManager.sendNotificationRewardsToUnity(Context context, JSONObject nData)");

		// Create new response event
		ResponseEvent responseEvent = new ResponseEvent();		
		responseEvent.setName("reward");
		responseEvent.setType("reward");
		responseEvent.setAction("receive");

		// rebuild the event data. Contains a single map with a single event data entry
		JSONObject eventData = new JSONObject();

		try {
			// Use the first key of the data as currency name, otherwise an empty name
			String name="";
			// JSONObject key order is not guaranteed, so with several keys any one of them may be
			// picked.
			Iterator<?> iterator = nData.keys();
			if (iterator.hasNext()) {
				name = (String) iterator.next();
			}

			eventData.put("currencyName", name);
			eventData.put("currencyId", name);
			// With an empty nData, name stays "" and getString throws, and no event is sent.
			eventData.put("reward", nData.getString(name));
		} catch (JSONException e) {

			e.printStackTrace();
			return;
		}

		responseEvent.addData("eventData", eventData);

		// Translate json object to string and pass to Unity
		SpilSdk.getInstance(context).sendDataToUnity(responseEvent.toJSONString());

		LoggingUtil.d(responseEvent.toJSONString());
	}
}
