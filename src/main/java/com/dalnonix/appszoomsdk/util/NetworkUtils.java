package com.dalnonix.appszoomsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalnonix.appszoomsdk.ads.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Some auxiliary functions for network management.
 */
public class NetworkUtils {
	
	/**
	 * Copies the input stream to the output stream with a constant size buffer.
	 * 
	 * @param is - Stream to read from.
	 * @param os - Stream to write to.
	 */
    static void copyStream(InputStream is, OutputStream os) throws IOException {
        // Copies in 1 KB chunks until read returns -1.
        final int buffer_size = 1024;
        try
        {
            byte[] bytes = new byte[buffer_size];
            while(true) {
              int count = is.read(bytes, 0, buffer_size);
              if(count == -1) {
                  break;
              }
              os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){
        	// Errors are printed and passed on, so a failed copy is not taken for a whole one.
        	ex.printStackTrace();
        	throw new IOException(ex);
        }
    }

	 /**
     * Returns true if the internet connection is available.
     * 
     * @param context - Application's main Context.
     * @return true - Whether the Network is accesible or not.
     */
	public static boolean isNetworkAvailable(Context context){
	    try{
	    	NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
			      .getActiveNetworkInfo();
	    	return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	    }
	    catch(SecurityException e){
	    	Logger.log("Error: ACCESS_NETWORK_STATE permission denied", 3);
	    	// Without the permission, the network is reported as available.
	    	return true;
	    }
	}
	
	/**
	 * True only when the active network is Wi-Fi. A missing permission also returns true.
	 */
	public static boolean isWifiConnected(Context context){
	    try{
	    	NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
			      .getActiveNetworkInfo();
	    	return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	    }
	    catch(SecurityException e){
	    	Logger.log("Error: ACCESS_NETWORK_STATE permission denied", 3);
	    	return true;
	    }
	}

	/**
	 * Returns true if the layout size is large.
	 *
	 * @param context - Application's main Context.
	 * @return true when layout size is large.
	 */
	 public static boolean isLargeScreen(Context context){
		 boolean ret = false;
		 try{
		    	int screenLayout = context.getResources().getConfiguration().screenLayout;
		    	// The size bits are compared with >=, so xlarge screens count as large too. A null
		    	// configuration gives false.
		    	ret = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		 }catch(NullPointerException ne){
			 Logger.logException(ne);
		 }

	    return ret;
	 }
	 
	/**
     * Checks if an application is installed.
     * 
     * @param context - Application's main Context.
     * @param packagename - Package name of the application to check.
     */
    public static boolean isAppInstalled(Context context, String packagename) {
    	boolean ret = false;
    	// Scans every installed application. A null packagename never matches.
    	List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
    	for(ApplicationInfo app : apps){
    		if(app.packageName.equals(packagename)){
    			ret = true;
    			break;
    		}
    	}
        return ret;
    }

}
