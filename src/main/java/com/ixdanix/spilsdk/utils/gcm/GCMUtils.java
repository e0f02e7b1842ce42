/*
 * Keeps the GCM registration token under "gcm_id" in the package-named SharedPreferences and
 * checks whether Google Play services are available. storeGCM writes a token only when it is new
 * or differs from the stored one. getGCMID reads it back and returns null until a token has been
 * stored.
 */
package com.ixdanix.spilsdk.utils.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

public class GCMUtils {


	private static String TAG = "GcmUtilsSpilSDK";



	public static void storeGCM(Context context, String token) {
		LoggingUtil.v("Called GCMUtils.storeGCM(Context context, String token)");
		LoggingUtil.d("trying to store token");
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);

		SharedPreferences.Editor edit = sharedPreferences.edit();

		String oldToken = sharedPreferences.getString("gcm_id", null);

		// A null token never overwrites or clears a stored one, and a token equal to the stored
		// one skips the write.
		if(oldToken == null && token != null) {
			LoggingUtil.d("stored new token " + token);
			edit.putString("gcm_id", token);
			edit.apply();
		} else if (oldToken != null && token != null && ! oldToken.equals(token)) {
			LoggingUtil.d("updated with new token " + token);
			edit.putString("gcm_id", token);
			edit.apply();
		} else {
			LoggingUtil.d("no token changes needed");
		}
	}


	public static String getGCMID(Context context) {
		LoggingUtil.v("Called GCMUtils.getGCMID(Context context)");
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
		return sharedPreferences.getString("gcm_id", null);
	}

	public static boolean checkPlayServices(final Context context) {
		LoggingUtil.v("Called GCMUtils.checkPlayServices(final Context context)");
		// The context must be an Activity, or this cast throws ClassCastException. The activity is
		// needed to show the error dialog on its UI thread.
		final Activity activity = (Activity)context;
		final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		final int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// 9000 is the request code given to the dialog. Any exception from
							// building or showing it is only printed.
							apiAvailability.getErrorDialog(activity, resultCode, 9000).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} else {
				LoggingUtil.i("This device is not supported.");

			}
			return false;
		}
		return true;
	}
}
