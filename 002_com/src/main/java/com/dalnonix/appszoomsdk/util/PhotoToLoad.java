package com.dalnonix.appszoomsdk.util;

import android.widget.ImageView;

/**
 * Pairs a URL with the view it targets. The view may be null.
 */
class PhotoToLoad {

	public String url;
	public ImageView imageView;
    final ImageLoader imageLoader;
    
    
    public PhotoToLoad(ImageLoader imageLoader, String u, ImageView i){
    	this.imageLoader = imageLoader;
        url=u; 
        imageView=i;
    }
    
}
