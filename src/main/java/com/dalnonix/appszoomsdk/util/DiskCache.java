package com.dalnonix.appszoomsdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Initializes a directory inside the SD card where to download images.
 * If there is no SD card it uses your application's cache directory.
 */
class DiskCache {
	
    private File cacheDir;
    
    /**
     * Constructor.
     * @param context - Your application main Context.
     */
    public DiskCache(Context context) {
    	// External storage is used only while it is mounted. Otherwise the app cache directory is
    	// used.
    	if (Environment.getExternalStorageState().equals(
    			Environment.MEDIA_MOUNTED))
    		cacheDir = new File(Environment.getExternalStorageDirectory(),
    				"LazyList");
    	else
    		cacheDir = context.getCacheDir();
    	if (cacheDir != null && !cacheDir.exists())
    		cacheDir.mkdirs();
    }
    
    /**
     * Given a image url it initialices the file object to store
     * the information referenced by that URL.
     * 
     * @param url - The url of the image to store inside the disk.
     * @return file - The file on the disk.
     */
    public File getCacheFile(String url) {
    	// The file name is the decimal hash code, which can be negative, e.g. "-1234". The URL
    	// itself is not stored.
    	String filename=String.valueOf(url.hashCode());
    	return new File(cacheDir, filename);
    }

}
