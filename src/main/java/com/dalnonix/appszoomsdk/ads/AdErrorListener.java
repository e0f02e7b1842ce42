/*
 * Volley error callback for ad fetches; it takes no action, so a failed request stays pending.
 */
package com.dalnonix.appszoomsdk.ads;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class AdErrorListener implements Response.ErrorListener {
	
	final AdManager adManager;
	
	AdErrorListener(AdManager adManager) {
		this.adManager = adManager;
	}
	
	
	public void onErrorResponse(VolleyError error) {
	}
}
