/*
 * Volley success callback for ad fetches; it passes the raw response body to parseResponse on the
 * manager it was built with.
 */
package com.dalnonix.appszoomsdk.ads;

import com.android.volley.Response;

class AdResponseListener implements Response.Listener<String> {

	final AdManager adManager;
	
	AdResponseListener(AdManager adManager) {
		this.adManager = adManager;
	}
	
	public void handleResponse(String response) {
		adManager.parseResponse(response);
	}

	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}
	
}
