/*
 * Image load callback that ignores both the loaded and the failed outcome.
 */
package com.dalnonix.appszoomsdk.ads;

import com.dalnonix.appszoomsdk.util.ImageLoadListener;

final class EmptyImageListener implements ImageLoadListener {
	@Override
	public void onImageFailed(String url) {}

	@Override
	public void onImageLoaded(String url) {}
}
