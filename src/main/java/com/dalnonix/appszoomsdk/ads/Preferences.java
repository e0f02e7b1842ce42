/*
 * Reads and writes string values in the app's default shared preferences, and copies the app key
 * and tracking-only flag declared in the app's resources into them. syncAppKey starts a background
 * thread, then reconciles the stored key with the resource key, with the resource value winning
 * when both exist. It then mirrors the resource flag as a stored "yes" or as no entry at all.
 */
package com.dalnonix.appszoomsdk.ads;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.dalnonix.appszoomsdk.R;

public class Preferences {
	
	private Context context;

    public Preferences(Context context) {
    	this.context = context;
    }
    
    /**
     * Returns null when the key has never been stored or was removed.
     */
    public String getPreference(String key){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
    
    public void putPreference(String key, String value){
    	// apply() writes asynchronously, so later reads see the new value at once while the disk
    	// write may finish afterwards.
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
    
    public void removePreference(String key){
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
    }
    
    /**
     * Returns false only when neither resources nor preferences hold a key; a stored key with no
     * resource key is kept as it is.
     */
    public boolean syncAppKey(){
    	runInBackground(context);
    	String preferences_value = getPreference(context.getResources().getString(R.string.DALNONIX_PREFERENCE_API_KEY));
    	String resources_value = readAppKeyFromResources();    	
    	if(resources_value != null && preferences_value == null){
    		putPreference(context.getResources().getString(R.string.DALNONIX_PREFERENCE_API_KEY), resources_value);
    	}else if(resources_value == null && preferences_value == null){
    		Logger.log("Error: appKey not defined!", 3);
    		return false;
    	}else if(resources_value != null && !preferences_value.equals(resources_value)){
    		putPreference(context.getResources().getString(R.string.DALNONIX_PREFERENCE_API_KEY), resources_value);
    	}
    	if(readTrackingOnlyFromResources()){
    		putPreference(context.getResources().getString(R.string.DALNONIX_PREFERENCE_TRACKING_ONLY), "yes");
    	}else{
    		removePreference(context.getResources().getString(R.string.DALNONIX_PREFERENCE_TRACKING_ONLY));
    	}
    	return true;
    }
    
    
    private void runInBackground(final Context context){
    	new PreferencesThread(this, context).start();
    }
    
    private String readAppKeyFromResources(){
    	String ret = null;
    	try{
    		int id = context.getResources().getIdentifier("az_appkey", "string", context.getPackageName());
            ret = context.getResources().getString(id);
            // Keys shorter than 16 characters are rejected and treated as undefined.
            if(ret.length() < 16){
            	Logger.log("Error: Wrong appKey!", 3);
            	ret = null;
            }
    	}catch(NullPointerException e){
    		Logger.log("Warning: appKey not defined in resources!", 2);
    	}catch(Resources.NotFoundException e){
    		Logger.log("Warning: appKey not defined in resources!", 2);
    	}
    	return ret;
    }
    
    private boolean readTrackingOnlyFromResources(){
    	boolean ret = false;
    	try{
    		// A missing bool resource gives id 0, and looking that up throws NotFoundException, so
    		// the flag stays false.
    		int id = context.getResources().getIdentifier("az_onlytracking", "bool", context.getPackageName());
            ret = context.getResources().getBoolean(id);
    	}catch(NullPointerException e){
    		// not defined: tracking only stays off
    	}catch(Resources.NotFoundException e){
    		// not defined: tracking only stays off
    	}
    	return ret;
    }

}
