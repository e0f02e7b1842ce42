package com.dalnonix.appszoomsdk.ads;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalnonix.appszoomsdk.requests.ValueHolder;
import com.dalnonix.appszoomsdk.db.EventStore;

import org.json.JSONException;
import org.json.JSONObject;

class SendEventErrorListener implements Response.ErrorListener {
	
	final EventTracker owner;
	final String eventUrl;
	
	SendEventErrorListener(EventTracker owner) {
		this.owner = owner;
		this.eventUrl = owner.eventUrl;
	}
	
	public void onErrorResponse(VolleyError error) {
		NetworkResponse response = error.networkResponse;
		// A 403 is a server-side rejection: its message is logged and the event is not saved for
		// retry.
		if (response != null && response.data != null && response.statusCode == 403) {
			// 403 tells us the response contains an error message
			try {
				JSONObject jsonError = new JSONObject(new String (response.data));
				jsonError = jsonError.getJSONObject("error");
				Logger.log(jsonError.getString("message"), 2);
			} catch (JSONException e) {
				Logger.logException(e);
			}
			return;
		}
		
		if (error instanceof NoConnectionError) {
			Logger.log("No internet connection", 1);
		}
		
		// Save the event to local storage so it can be sent later
		Logger.log("Saving event", 1);
		
		// Every other failure, offline or not, stores the URL this listener was made for, for
		// sendSavedEvents to resend.
		EventStore eventStore = new EventStore(owner.context, null, null, 1);
		eventStore.saveFailedEvent(new ValueHolder(eventUrl));
	}
}
