package com.ixdanix.spilsdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.ResponseEvent;
import com.ixdanix.spilsdk.events.WebResponseEvent;
import com.ixdanix.spilsdk.web.WebViewActivity;
import com.unity3d.player.UnityPlayer;

import java.util.LinkedHashMap;

public class SpilSdk extends SpilSdkBase{

	private final String TAG = "SpilSDK";
	private LinkedHashMap<String, EventActionListener> actionListenerList = new LinkedHashMap<String, EventActionListener>();
	private Context context;
	private EventActionListener globalEventActionListener;
	
	public SpilSdk(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void initiateFyber() {
	}
	
	@Override
	public void processResponseEvent(ResponseEvent event, String callbackName)
	{
		EventActionListener mEventActionListener = null;
		if(null != callbackName)
		{
			mEventActionListener = actionListenerList.get(callbackName);
		}
		
		if(null != event)
		{
			Log.i(TAG, "eventReceived: " + event);
			// The overlay branch is checked first, so an overlay "show" event is never passed to
			// the per-callback listener and its entry stays registered, letting the WebView's
			// later responses find it by callbackName.
			if(event.getAction().equals("show") && event.getType().equals("overlay"))
			{
				Log.i(TAG, "showOverlay");
				//Show WebView overlay activity with url
				Intent overlay = new Intent(context.getApplicationContext(), WebViewActivity.class);
				overlay.putExtra("webViewUrl", event.getUrl());
				// need this to know for which callback we need to return the event to (the intent event only passes extra data
				overlay.putExtra("actionListener", callbackName);
				// Required because the activity is started from the application context, which has
				// no task of its own.
				overlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.getApplicationContext().startActivity(overlay);
				
				// webview overlay spil ad shows: also post the event to global callback listener if we have one
				if(globalEventActionListener != null)
				{
					globalEventActionListener.onResponse(event);
				}
				
			}else if(event instanceof WebResponseEvent){
				Log.i(TAG, "webresponse event");
				if(null != mEventActionListener)
				{
					Log.i(TAG, "with action listener");
					mEventActionListener.onResponse(event);
				}
				//remove action listener
				if(event.getAction().equals("close") && event.getType().equals("overlay") )
				{
					// Only an overlay "close" ends a web callback; other web events keep the
					// listener for further messages from the same overlay.
					actionListenerList.remove(callbackName);
				}
				event.addData("ts", event.getTs());
				Event tracking = ResponseEvent.toEvent(event);
				getInstance(context).trackEvent(tracking, null);
							
			} else{
				// post the event to the callback's listener and to the global event listener
				if(null != mEventActionListener)
				{
					mEventActionListener.onResponse(event);
				}
				if(globalEventActionListener != null)
				{
					globalEventActionListener.onResponse(event);
				}
				// A non-web response is treated as final for its callback: the listener is dropped
				// after one delivery, so a second response under the same name reaches only the
				// global listener.
				actionListenerList.remove(callbackName);
			}		
		}		
	}
	
	

	@Override
	public void sendDataToUnity(String data) {
		//sends a result back to unity
		UnityPlayer.UnitySendMessage("SpilSDK", "OnResponseReceived",data);
	}

}
