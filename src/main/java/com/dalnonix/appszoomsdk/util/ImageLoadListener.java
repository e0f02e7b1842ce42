/*
 * Callbacks that report, by URL, whether an image load succeeded or failed.
 */
package com.dalnonix.appszoomsdk.util;

public interface ImageLoadListener {
	
	void onImageLoaded(String url);
	
	void onImageFailed(String url);
	
}
