/*
 * Success callback for one resent event: once the server answers, it deletes the saved entry with
 * the matching URL, so the event isn't sent again. A failed resend has no error listener and
 * leaves the entry stored.
 */
package com.dalnonix.appszoomsdk.ads;

import com.android.volley.Response;
import com.dalnonix.appszoomsdk.requests.ValueHolder;
import com.dalnonix.appszoomsdk.db.EventStore;

class StoredEventListener implements Response.Listener<String> {
	
	final EventTracker owner;
	final EventStore store;
	final ValueHolder event;
	
	StoredEventListener(EventTracker owner, EventStore store, ValueHolder event) {
		this.owner = owner;
		this.store = store;
		this.event = event;
	}

	public void handleResponse(String response) {
		store.removeFailedEventByUrl(event.getName());
	}

	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}
	
}
