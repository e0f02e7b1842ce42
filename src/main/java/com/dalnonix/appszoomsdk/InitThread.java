package com.dalnonix.appszoomsdk;

import android.content.Context;

import com.dalnonix.appszoomsdk.util.AdvertisingIdLoader;

/**
 * A thread that runs the {@link AdvertisingIdLoader} and then sends the start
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
		// The advertising id is stored before the start event is sent.
		AdvertisingIdLoader.getAdvertisingId(context);
		dalnonix.sendStartEvent();
	}

}
