/*
 * Success callback for a newly sent event; each success triggers a resend of all events saved
 * after earlier failures.
 */
package com.dalnonix.appszoomsdk.ads;

import com.android.volley.Response;

class SavedEventsResponseListener implements Response.Listener<String> {

	final EventTracker owner;
	
	SavedEventsResponseListener(EventTracker owner) {
		this.owner = owner;
	}
	
	public void handleResponse(String response) {
		owner.sendSavedEvents();
	}

	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}
	
}
