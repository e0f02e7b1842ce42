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
    	if (photoToLoad.imageView != null && imageLoader.imageViewReused(photoToLoad)){
    		imageLoader.callback.onImageFailed(photoToLoad.url);
    		return;
    	}
        Bitmap bmp = imageLoader.getBitmap(photoToLoad.url);
        // Cached before the reuse check, so a superseded load still fills the memory cache, even
        // with null.
        imageLoader.memoryCache.put(photoToLoad.url, bmp);
        if(imageLoader.imageViewReused(photoToLoad)){
        	imageLoader.callback.onImageFailed(photoToLoad.url);
        	return;
        }
        DisplayBitmapTask bd = new DisplayBitmapTask(imageLoader, bmp, photoToLoad);
        imageLoader.handler.post(bd);
    }
    
}
