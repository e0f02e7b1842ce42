package com.dalnonix.appszoomsdk.ads;

import android.content.Context;

import com.android.volley.Response;
import com.dalnonix.appszoomsdk.requests.EventUrlBuilder;
import com.dalnonix.appszoomsdk.requests.ValueHolder;
import com.dalnonix.appszoomsdk.network.AdFetcher;
import com.dalnonix.appszoomsdk.db.EventStore;

import java.util.List;

import org.json.JSONObject;

/**
 * Class that sends events
 */
public class EventTracker {
	
	/**
	 * eventUrl holds the last URL built; the SendEventErrorListener made for it saves it on failure.
	 */
	Context context;
	String eventUrl;
	
	/**
	 * Constructor
	 * @param context passed context
	 */
	public EventTracker(Context context) {
		this.context = context;
	}
	
	/**
	 * Send event
	 * @param event event name
	 * @param packageName package name
	 */
	public void sendEvent(String event, String packageName) {
		sendEventWithData(event, packageName, null);
	}
	
	/**
	 * Send event with JSON data
	 * @param event event name
	 * @param packageName package name
	 * @param data JSON data
	 */
	public void sendEventWithData(String event, String packageName, JSONObject data) {
		sendEventWithTag(event, packageName, null, data);
	}
	
	/**
	 * Builds the event URL from its fields and sends it; a null URL sends nothing.
	 */
	public void sendEventWithTag(String event, String packageName, String tag, JSONObject data) {
		EventUrlBuilder eventBuilder = new EventUrlBuilder(context);
		eventBuilder.setEvent(event);
		eventBuilder.setPackageName(packageName);
		eventBuilder.setTag(tag);
		eventBuilder.parseResponse(data);
		dispatchEvent(eventBuilder);
	}
	
	/**
	 * Send the event built by the given builder
	 * @param eventBuilder EventUrlBuilder object
	 */
	public void dispatchEvent(EventUrlBuilder eventBuilder) {
		AdFetcher fetcher = new AdFetcher();
		// Overwritten on every dispatch; the error listener keeps the URL it was made for.
		eventUrl = eventBuilder.buildUrl();
		if (eventUrl != null) {
			fetcher.sendRequest(eventUrl, context, 
					createSuccessListener(), 
					createErrorListener());
			// A successful send also retries any saved events via SavedEventsResponseListener.
			Logger.log("Sent event " + eventBuilder.getEvent(), 1);
		}
	}
	
	/**
	 * Resends each stored event URL; each success deletes that entry, and failures are not
	 * handled.
	 */
	final void sendSavedEvents() {
		EventStore eventStore = new EventStore(context, null, null, 1);
		
		List<ValueHolder> events = eventStore.getFailedEvents();
		if (events.size() == 0) return;
		
		AdFetcher fetcher = new AdFetcher();
		for (ValueHolder eventHolder : events) {
			fetcher.sendRequest(eventHolder.getName(), context, 
					new StoredEventListener(this, eventStore, eventHolder), 
					null);
		}
	}

	private Response.Listener<String> createSuccessListener() {
		try {
			return new SavedEventsResponseListener(this);
		} catch (NoClassDefFoundError e) {
			Logger.log("Error: Volley library not found.", 3);
			return null;
		}
	}
	
	private Response.ErrorListener createErrorListener() {
		try {
			return new SendEventErrorListener(this);
		} catch (NoClassDefFoundError e) {
			Logger.log("Error: Volley library not found.", 3);
			return null;
		}
	}
}
