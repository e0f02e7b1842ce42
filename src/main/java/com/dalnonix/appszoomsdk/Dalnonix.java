package com.dalnonix.appszoomsdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.dalnonix.appszoomsdk.ads.AdManager;
import com.dalnonix.appszoomsdk.ads.EventTracker;
import com.dalnonix.appszoomsdk.ads.Logger;
import com.dalnonix.appszoomsdk.ads.Preferences;
import com.dalnonix.appszoomsdk.util.ImageLoader;
import com.dalnonix.appszoomsdk.util.NetworkUtils;
import com.dalnonix.appszoomsdk.listeners.OnAdFetchedListener;

/**
 * Main class of the Dalnonix SDK. 
 * <br>
 * Use normally by calling just the 
 * {@link #start(android.content.Context context) start()} method, 
 * passing your Activity as a parameter.
 */
public class Dalnonix
{

	private static Dalnonix			instance	= null;
	private Context					context		= null;
	private static ImageLoader		imageLoader	= null;

	private int						adBackground	= 0;

	/**
	 * Returns an instance of the Dalnonix.
	 * 
	 * @return instance of Dalnonix
	 */
	static Dalnonix getInstance()
	{
		if (instance == null)
			instance = new Dalnonix();
		return instance;
	}

	/**
	 * Returns an instance of the image loader.
	 * 
	 * @return instance of image loader used by the SDK
	 */
	static public ImageLoader getImageLoader()
	{
		return imageLoader;
	}

	/**
	 * Start the SDK. Unless only tracking is enabled, this prepares the ad
	 * manager and the image loader and fetches an ad. The start event is then
	 * sent in the background.
	 *  
	 *  @param context of application
	 */
	static public void start(Context context)
	{

		// getInstance() creates the singleton when it is missing, so calling start() again keeps
		// the same instance and only replaces its context.
		if (instance == null)
			instance = getInstance();
		instance.setContext(context);

		// initializing the Logger with the context
		Logger.init(context);

		// A disabled preference stops everything, including the background start event, so no ad
		// is fetched and the image loader stays null.
		Preferences prefs = new Preferences(context);
		if (!prefs.syncAppKey())
			return;
		// Any non-null stored value counts as tracking-only; in that mode only the background
		// start event runs and no ad manager or image loader is set up.
		String trackingOnly = prefs.getPreference(context.getResources().getString(R.string.DALNONIX_PREFERENCE_TRACKING_ONLY));
		if (trackingOnly == null)
		{

			// instantiate the ad manager with context
			// and image loader
			AdManager.init(context);
			imageLoader = new ImageLoader(context);

			// fetch an ad
			Dalnonix.fetchAd(null, null);
		}

		// The start event goes out even in tracking-only mode, on a separate thread so the advertising
		// id lookup and network work stay off the caller's thread.
		instance.initInBackground(context);
	}

	/**
	 * Start the SDK. This method calls {@link #start(Context) start()} and
	 * also sets the API key of the Dalnonix service. Note that this is only 
	 * for demonstration purposes. {@link #start(Context) start()} should be
	 * used in production environment.
	 * 
	 *  @param context of application
	 *  @param apiKey the key obtained with your Dalnonix account
	 */
	static public void start(Context context, String apiKey)
	{
		// This method sets the API key, only for the demo application.
		if (context.getPackageName().equals("com.androidzoom.hellosdk"))
		{
			// The key is stored and the ad manager reset before start() runs, so the following
			// fetch reads the new key.
			if (instance == null)
				instance = new Dalnonix();
			Preferences p = new Preferences(context);
			p.putPreference(context.getResources().getString(R.string.DALNONIX_PREFERENCE_API_KEY), apiKey);
			AdManager.reset();
		}
		else
			Logger.log("Warning: method not available yet. Calling \"start(context)\".", 2);
		// Both branches end in start(context), so the SDK starts whether or not the key was
		// stored.
		Dalnonix.start(context);
	}

	/**
	 * Sends the start event to the server. On the first execution the
	 * referrer event is sent and the first start is recorded; otherwise the
	 * app open event is sent.
	 */
	final void sendStartEvent()
	{

		// checking and updating the first start preference
		Preferences p = new Preferences(context);
		String firstStart = p.getPreference(context.getResources().getString(R.string.DALNONIX_PREFERENCE_FIRST_START));

		// A missing first-start value means this is the first run; the referrer event is sent once
		// and the value is then set to "yes".
		if (firstStart == null)
		{

			// mark first exec
			(new EventTracker(context)).sendEvent(context.getResources().getString(R.string.DALNONIX_REFERRER_EVENT),
					context.getPackageName());
			// The value is written after sendEvent returns, so if the process dies in between, the
			// referrer event is sent again on the next start.
			p.putPreference(context.getResources().getString(R.string.DALNONIX_PREFERENCE_FIRST_START), "yes");
		}
		else
		{

			// communicate the start event to the server
			(new EventTracker(context)).sendEvent(context.getResources().getString(R.string.DALNONIX_APP_OPEN_EVENT),
					context.getPackageName());
		}
	}

	/**
	 * Fetches an ad from the network for a later use.
	 */
	static public void fetchAd(String tag)
	{
		Dalnonix.fetchAd(tag, null);
	}
	
	static public void fetchAd(String tag, OnAdFetchedListener l)
	{
		// Until start() has run once there is no context for the connectivity check, so the fetch
		// is dropped with a log message.
		if (instance == null)
		{
			Log.e("AZ - SDK", "Error: Dalnonix SDK not initialized");
			return;
		}
		// make a check for internet connectivity
		if (!NetworkUtils.isNetworkAvailable(getInstance().context))
		{
			Logger.log("Error: no internet connection!", 3);
			return;
		}

		// fetch a new ad
		AdManager.fetchAd(tag, l);
	}

	/**
	 * Verifies if an ad was fetched and is available for display. This should
	 * be called before trying to display an ad in order to avoid an error. This
	 * method should only be called after a {@link #fetchAd(String) fetchAd()} call.
	 * 
	 * @return if an ad is available for display
	 */
	static public boolean isAdAvailable()
	{
		// A null tag stands for the untagged ad.
		return isAdAvailable(null);
	}
	static public boolean isAdAvailable(String tag)
	{
		return AdManager.hasAd(tag);
	}

	/**
	 * Displays a fetched ad, if one is available.
	 * 
	 * @param activity 
	 *            reference to current activity
	 */
	static public void showAd(Activity activity)
	{
		AdManager.showAd(activity);
	}
	static public void showAd(Activity activity, String tag)
	{
		AdManager.showAdForTag(activity, tag);
	}
	
	/**
	 * Sets the background of the ad
	 * @param resource name of a color resource, or null to reset it
	 */
	static public void setAdBackground(String resource){
		try
		{
			// getIdentifier returns 0 for an unknown name, so a misspelled color name leaves the
			// background reset without a warning.
			if (resource != null)
				Dalnonix.getInstance().adBackground = Dalnonix.getInstance().context.getResources().getIdentifier(resource, "color", Dalnonix.getInstance().context.getPackageName());
			else
				Dalnonix.getInstance().adBackground = 0;
		}
		catch (Resources.NotFoundException e)
		{
			Dalnonix.getInstance().adBackground = 0;
			Logger.log("Warn: wrong resource", 2);
		}
	}
	public static int getAdBackground(){
		return Dalnonix.getInstance().adBackground;
	}

	private void setContext(Context context)
	{
		this.context = context;
	}

	/**
	 * A new thread is started on every call, so each start() sends its own start event.
	 */
	private void initInBackground(Context context)
	{
		new InitThread(this, context).start();
	}

}
