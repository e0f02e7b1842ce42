package com.dalnonix.appszoomsdk.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalnonix.appszoomsdk.ads.Logger;

/**
 * Sends GET requests through one request queue shared by every fetcher, since a new fetcher is
 * made for each ad and event.
 */
public class AdFetcher {

	private static RequestQueue requestQueue;

	/**
	 * Either listener may be null. Responses are not cached, so the same URL sent twice is sent
	 * twice.
	 */
	public void sendRequest(String url, Context context, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		try {
			StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener);
			request.setShouldCache(false);
			getRequestQueue(context).add(request);
		} catch (NoClassDefFoundError e) {
			Logger.log("Error: Volley library not found.", 3);
		}
	}

	private static synchronized RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}
}
