/*
 * Holds a debug flag read from the host app's az_debug bool resource and writes SDK messages and
 * exception traces to logcat only while that flag is set. init stores the application context and
 * then loads the flag; when the flag is true, checkPermissions runs to report missing permissions
 * and broadcast receivers. The SDK version is logged after that, so it too appears only in debug
 * mode. Before init the flag is false, so log and logException print nothing.
 */
package com.dalnonix.appszoomsdk.ads;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.dalnonix.appszoomsdk.R;

import java.util.List;

public class Logger {
	
	private static Logger instance;
	
	/**
	 * Static so the static log methods can read it without going through the instance.
	 */
	private static boolean debugEnabled;
	private Context context;
	
	static Logger getInstance() {
		if (instance == null) {
			instance = new Logger();
		}
		return instance;
	}
	
	public static void init(Context context) {
		if (instance == null) {
			instance = getInstance();
		}
		instance.setContext(context);
		instance.loadDebugFlag();
		Logger.log("SDK Version: " + context.getResources().getInteger(R.integer.DALNONIX_SDK_VERSION), 1);
	}
	
	private void setContext(Context context) {
		this.context = context.getApplicationContext();
	}
	
	/**
	 * A missing resource gives id 0, which makes getBoolean throw NotFoundException. That, or a
	 * NullPointerException from the lookup or from checkPermissions, leaves debugging off.
	 */
	private void loadDebugFlag() {
		try {
			int id = context.getResources().getIdentifier("az_debug", "bool", context.getPackageName());
			debugEnabled = context.getResources().getBoolean(id);
			Logger.checkPermissions();
		} catch (NullPointerException e) {
			debugEnabled = false;
		} catch (Resources.NotFoundException e) {
			debugEnabled = false;
		}
	}
	
	public static void logException(Exception e) {
		if (debugEnabled) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Severity: 0 verbose, 1 debug, 2 warning, 3 error
	 */
	public static void log(String text, int severity) {
		if (!debugEnabled) return;
		// Severity values outside 0 to 3 are dropped without output.
		if (severity == 0) {
			Log.v("AZ - SDK", text);
		} else if (severity == 1) {
			Log.d("AZ - SDK", text);
		} else if (severity == 2) {
			Log.w("AZ - SDK", text);
		} else if (severity == 3) {
			Log.e("AZ - SDK", text);
		}
	}
	
	/**
	 * Each missing permission or receiver is logged as an error; the summary line for a group
	 * appears only when all of its checks pass.
	 */
	public static void checkPermissions() {
		boolean permissionsOk = true;
		boolean receiversOk = true;
		
		if (!Logger.getInstance().hasPermission(Manifest.permission.INTERNET)) {
			Logger.log("Error: INTERNET permission denied", 3);
			permissionsOk = false;
		}
		if (!Logger.getInstance().hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
			Logger.log("Error: ACCESS_NETWORK_STATE permission denied", 3);
			permissionsOk = false;
		}
		if (!Logger.getInstance().hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Logger.log("Error: WRITE_EXTERNAL_STORAGE permission denied", 3);
			permissionsOk = false;
		}
		
		if (!Logger.getInstance().hasReceiver("com.android.vending.INSTALL_REFERRER"
				, "com.dalnonix.appszoomsdk.receivers.DalnonixReferrerReceiver")) {
			Logger.log("Error: DalnonixReferrerReceiver not found", 3);
			receiversOk = false;
		}
		
		if (!Logger.getInstance().hasReceiver("android.intent.action.PACKAGE_ADDED"
				, "com.dalnonix.appszoomsdk.receivers.DalnonixPackageAddedReceiver")) {
			Logger.log("Error: DalnonixPackageAddedReceiver not found", 3);
			receiversOk = false;
		}
		
		// PACKAGE_REMOVED is checked against the same receiver class as PACKAGE_ADDED.
		if (!Logger.getInstance().hasReceiver("android.intent.action.PACKAGE_REMOVED"
				, "com.dalnonix.appszoomsdk.receivers.DalnonixPackageAddedReceiver")) {
			Logger.log("Error: DalnonixPackageAddedReceiver not found", 3);
			receiversOk = false;
		}
		
		if (permissionsOk) {
			Logger.log("Permissions OK", 1);
		}
		
		if (receiversOk) {
			Logger.log("Receivers OK", 1);
		}
	}
	
	private boolean hasPermission(String perm) {
	    return (context.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED);
	}
	
	/**
	 * Looks for a receiver in the host app's own package that handles the action, matching the
	 * class name exactly.
	 */
	private boolean hasReceiver(String action, String receiverName) {
        Intent i = new Intent(action);
        i.setPackage(context.getPackageName());
        if (action.equals("android.intent.action.PACKAGE_ADDED") || action.equals("android.intent.action.PACKAGE_REMOVED")) {
        	// Package broadcasts carry a package: data URI and receivers register for that scheme,
        	// so an intent without data would not match their filters.
        	i.setData(Uri.parse("package://"));
        }
        List<ResolveInfo> broadcastReceivers = 
                context.getPackageManager().queryBroadcastReceivers(i, 0);
        for (ResolveInfo resolveInfo : broadcastReceivers) {
            if (resolveInfo.activityInfo.name.equals(receiverName)) {
                return true;
            }
        }
        return false;
    }
}
