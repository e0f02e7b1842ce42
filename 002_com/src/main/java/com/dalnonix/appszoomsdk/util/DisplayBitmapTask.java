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
        // posted.
        if(imageLoader.imageViewReused(photoToLoad))
            return;
        if(photoToLoad.imageView != null){
        	if(bitmap != null){
        		photoToLoad.imageView.setImageBitmap(bitmap);
        		imageLoader.callback.onImageShown();
        	}else{
        		// A null bitmap means both the disk cache and the download failed.
        		imageLoader.callback.onImageFailed(photoToLoad.url);
        	}
        }else{
        	imageLoader.callback.onImageFailed(photoToLoad.url);
        }
    }
    
}
