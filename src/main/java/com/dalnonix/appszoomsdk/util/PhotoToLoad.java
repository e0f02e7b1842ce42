package com.dalnonix.appszoomsdk.util;

import android.widget.ImageView;

/**
 * Pairs a URL with the view it targets and the listener told of the result. The view may be null.
 */
class PhotoToLoad {

	public String url;
	public ImageView imageView;
    final ImageLoader imageLoader;
    final ImageLoadListener listener;
    
    
    public PhotoToLoad(ImageLoader imageLoader, String url, ImageView imageView, ImageLoadListener listener){
    	this.imageLoader = imageLoader;
        this.url=url; 
        this.imageView=imageView;
        this.listener=listener;
    }
    
}
