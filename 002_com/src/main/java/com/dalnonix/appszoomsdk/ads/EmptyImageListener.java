package com.dalnonix.appszoomsdk.ads;

import com.dalnonix.appszoomsdk.utils.ImageLoadListener;

/**
 * Used only to warm the image cache; both outcomes are ignored.
 */
final class EmptyImageListener implements ImageLoadListener {
	@Override
	public void onImageFailed() {}

	@Override
	public void onImageLoaded(String url) {}
}
