package com.dalnonix.appszoomsdk;

import android.content.Context;

import com.dalnonix.appszoomsdk.util.CacheInitializer;

/**
 * A thread that runs the {@link CacheInitializer} and then sends the start
 * event.
 */
class InitThread extends Thread
{
	
	final Context context;
	final Dalnonix dalnonix;
	
	InitThread(Dalnonix dalnonix, Context context){
		this.dalnonix = dalnonix;
		this.context = context;
	}

	@Override
	public void run()
	{
		// The cache is initialized before the start event is sent.
		CacheInitializer.getAdvertisingId(context);
		dalnonix.sendStartEvent();
	}

}
