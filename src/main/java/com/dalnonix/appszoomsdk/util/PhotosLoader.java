package com.dalnonix.appszoomsdk.util;

import android.graphics.Bitmap;

class PhotosLoader implements Runnable {
	
	final ImageLoader imageLoader;
    PhotoToLoad photoToLoad;
    
    PhotosLoader(ImageLoader imageLoader, PhotoToLoad photoToLoad){
    	this.imageLoader = imageLoader;
        this.photoToLoad = photoToLoad;
    }
    
    @Override
    public void run() {
    	// Skips the download when the view already wants another URL.
    	// The result is always reported on the UI thread, through DisplayBitmapTask.
    	if (photoToLoad.imageView != null && imageLoader.imageViewReused(photoToLoad)){
    		imageLoader.handler.post(new DisplayBitmapTask(imageLoader, null, photoToLoad));
    		return;
    	}
        Bitmap bmp = imageLoader.getBitmap(photoToLoad.url);
        // Cached before the reuse check, so a superseded load still fills the memory cache, even
        // with null.
        imageLoader.memoryCache.put(photoToLoad.url, bmp);
        imageLoader.handler.post(new DisplayBitmapTask(imageLoader, bmp, photoToLoad));
    }
    
}
