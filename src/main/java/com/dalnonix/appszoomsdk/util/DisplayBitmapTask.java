package com.dalnonix.appszoomsdk.util;

import android.graphics.Bitmap;

/**
 * Shows a loaded bitmap on the UI thread.
 */
class DisplayBitmapTask implements Runnable {
    
	final Bitmap bitmap;
    final PhotoToLoad photoToLoad;
    final ImageLoader imageLoader;
    
    public DisplayBitmapTask(ImageLoader imageLoader, Bitmap bitmap, PhotoToLoad photoToLoad){
    	this.imageLoader = imageLoader;
        this.bitmap = bitmap;
        this.photoToLoad = photoToLoad;
    }
    
    @Override
    public void run(){
        // Checked again on the UI thread, since the view may have been rebound after the task was
        // posted. A preload has no view: a bitmap in the caches is all it needs.
        if(bitmap == null || (photoToLoad.imageView != null && imageLoader.imageViewReused(photoToLoad))){
        	// A null bitmap means both the disk cache and the download failed.
        	photoToLoad.listener.onImageFailed(photoToLoad.url);
        	return;
        }
        if(photoToLoad.imageView != null)
        	photoToLoad.imageView.setImageBitmap(bitmap);
        photoToLoad.listener.onImageLoaded(photoToLoad.url);
    }
    
}
