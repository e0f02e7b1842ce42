/*
 * Starts GCM registration and classifies the current app start by comparing the installed
 * versionCode with the one saved on the previous start. register saves the project ID and launches
 * GCMRegistrationIntentService only when checkPlayServices passes. reportAppStatus tracks an
 * "install" or "update" event through SpilSdk. getSharedUID returns a stored id and creates it
 * through UserIDGenerator on first use. All state lives in the package-named SharedPreferences.
 */
package com.ixdanix.spilsdk.utils.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.utils.userid.UserIDGenerator;

/**
 * Report install/update status and start GCM registration
 *
 */
public class RegisterDevice {

	public static String TAG = "SpilSDK";
	private static String APP_VERSION = "appVersion";
	private enum AppStart {
		FIRST_TIME,
		UPDATE,
		NORMAL

	}
		
	/**
	 * Start the GCM registration service for the given project ID when Play Services are available.
	 * @param context
	 * @param projectID
	 */
	public static void register(final Context context, final String projectID) {
		LoggingUtil.v("Called RegisterDevice.register(final Context context, final String projectID)");
		// Any exception, including the ClassCastException that checkPlayServices throws for a
		// non-Activity context, is printed and registration is skipped.
		try {
			
			if (GCMUtils.checkPlayServices(context)) {
				// Kept for the token refresh, which starts the registration without it.
				context.getSharedPreferences(context.getPackageName(), 0).edit().putString("projectID", projectID).apply();
				Intent intent = new Intent(context, GCMRegistrationIntentService.class);
				intent.putExtra("projectID", projectID);
				context.startService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public static void reportAppStatus(Context context){
		LoggingUtil.v("Called RegisterDevice.reportAppStatus(Context context)");
		try {
			Event event = new Event();

			// checkAppStart also saves the current version, so a second call in the same version
			// returns NORMAL. Only the first call after an install or upgrade yields FIRST_TIME or
			// UPDATE.
			AppStart status = checkAppStart(context);
			if (status ==  AppStart.FIRST_TIME) {
				LoggingUtil.d("first time start");					
				event.setName("install");
				SpilSdk.getInstance(context).trackEvent(event, null);
			} else if (status == AppStart.UPDATE) {
				LoggingUtil.d("update start ");				
				event.setName("update");					
				SpilSdk.getInstance(context).trackEvent(event, null);
			}
			
			if (status == AppStart.NORMAL) {
				LoggingUtil.d("normal start");
				
			} else {				
				LoggingUtil.d("special start");
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static AppStart checkAppStart(Context context) {
		LoggingUtil.v("Called RegisterDevice.checkAppStart(Context context)");
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
		AppStart appStart = AppStart.NORMAL;
		try {			
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// -1 means no version was ever saved, which is treated as a first run.
			int lastVersionCode = sharedPreferences.getInt(APP_VERSION, -1);
			int currentVersionCode = pInfo.versionCode;
			LoggingUtil.d("current version code " + currentVersionCode + " previous vc " + lastVersionCode);
			appStart = checkVersionCode(currentVersionCode, lastVersionCode);			
			// Written after the comparison so the next start compares against this version. This
			// is skipped when the package lookup fails.
			sharedPreferences.edit().putInt(APP_VERSION, currentVersionCode).apply();
		}
		catch (PackageManager.NameNotFoundException e) {
			LoggingUtil.w("Unable to determine current app version from pacakge manager. Defenisvely assuming normal app start.");
		}
		return appStart;
	}
	
	/**
	 * Examples: last -1 gives FIRST_TIME; last 3 with current 4 gives UPDATE; last 5 with current
	 * 4, a downgrade, and last 4 with current 4 both give NORMAL.
	 */
	public static AppStart checkVersionCode(int currentVersionCode, int lastVersionCode) {
		LoggingUtil.v("Called RegisterDevice.checkVersionCode(int currentVersionCode, int lastVersionCode)");
		if (lastVersionCode == -1) {
			return AppStart.FIRST_TIME;						
		} else if (lastVersionCode < currentVersionCode) {
			return AppStart.UPDATE;
		} else if (lastVersionCode > currentVersionCode) {
			LoggingUtil.w("Current version code (" + currentVersionCode + ") is less then the one recognized on last startup (" + lastVersionCode + "). Defenisvely assuming normal app start.");
			return AppStart.NORMAL;
		} else {
			return AppStart.NORMAL;
		}		
	}

	public static String getSharedUID(Context context) {
		LoggingUtil.v("Called RegisterDevice.getSharedUID(Context context)");
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
		// Once stored, the id is reused on every later call, and UserIDGenerator is asked only
		// when none exists.
		String regID = sharedPreferences.getString("regID", null);
		if (regID == null) {
			LoggingUtil.d("create new uuid");
			regID = UserIDGenerator.getUUID(context);
			sharedPreferences.edit().putString("regID", regID).apply();
		}

		// When the write-external permission check passes, the id is written to external storage
		// on every call, not only when it is created.
		if (UserIDGenerator.checkWriteExternalPermission(context)) {
			if (regID != null)
				UserIDGenerator.writeToSDFile(regID);
		}
		LoggingUtil.d("current uuid " + regID);
		return regID;
	}
}
