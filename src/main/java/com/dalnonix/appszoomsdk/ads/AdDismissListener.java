/*
 * Callback AdManager fires when an ad it was waiting for is ready.
 */
package com.dalnonix.appszoomsdk.ads;

interface AdDismissListener {
	public void onDismiss();
}
