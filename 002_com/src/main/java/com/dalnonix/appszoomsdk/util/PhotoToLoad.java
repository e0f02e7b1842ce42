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
    
    
    public PhotoToLoad(ImageLoader imageLoader, String u, ImageView i, ImageLoadListener l){
    	this.imageLoader = imageLoader;
        url=u; 
        imageView=i;
        listener=l;
    }
    
}
