/*
 * Fetches an ad when run, mapping an empty tag to null so the SDK uses its untagged path.
 */
package com.dalnonix.appszoomsdk;

final class FetchAdRunnable implements Runnable{
	final String tag, obj, listener;

	FetchAdRunnable(final String obj, final String listener, final String tag) {
		this.obj = obj;
		this.listener = listener;
		this.tag = tag;
	}
	
	@Override
	public void run() {
		FetchAdListener l = null;
		// A READY callback is attached only when both names are non-empty.
		if (!obj.isEmpty() && !listener.isEmpty())
			l = new FetchAdListener(this);
		Dalnonix.fetchAd(tag.isEmpty() ? null : tag, l);
	}
}
