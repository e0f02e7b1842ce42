/*
 * Fetches the advertising ID from Google Play Services and keeps it in preferences only when ad
 * tracking is not limited; otherwise the stored ID is removed and null is returned.
 */
package com.dalnonix.appszoomsdk.util;

import android.content.Context;
import android.content.ReceiverCallNotAllowedException;

import com.dalnonix.appszoomsdk.R;
import com.dalnonix.appszoomsdk.ads.Logger;
import com.dalnonix.appszoomsdk.ads.Preferences;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdLoader {

	public static String getAdvertisingId(Context context){
		
		//Google Play Services
		AdvertisingIdClient.Info adInfo = null;
		// Each listed failure is logged and leaves adInfo null, which then counts as limited
		// tracking.
		try{
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		}catch(IOException ex){
			Logger.logException(ex);
		}catch(GooglePlayServicesNotAvailableException ex){
			Logger.logException(ex);
		}catch(GooglePlayServicesRepairableException ex){
			Logger.logException(ex);
		}catch(IllegalStateException ex){
			Logger.logException(ex);
		}catch(ReceiverCallNotAllowedException ex){
			Logger.logException(ex);
		}
		String ret = null;
		// Defaults to limited so that a failed lookup clears the stored ID.
		boolean isLimitTrackingEnable = true;
		if(adInfo != null){
			ret = adInfo.getId();
			isLimitTrackingEnable = adInfo.isLimitAdTrackingEnabled();
		}

		Preferences p = new Preferences(context);
		// Example: an ID that is present while tracking is limited still returns null and erases
		// any saved ID.
		if(!isLimitTrackingEnable && ret != null){
			p.putPreference(context.getResources().getString(R.string.DALNONIX_PREFERENCE_DEVICE_ID), ret);
		}else{
			p.removePreference(context.getResources().getString(R.string.DALNONIX_PREFERENCE_DEVICE_ID));
			return null;
		}

		return ret;
	}
	
}
