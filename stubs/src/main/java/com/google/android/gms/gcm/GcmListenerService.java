/*
 * Stand-in for Google Play services' GcmListenerService (a push service, not rebuilt here): a
 * started service whose "com.google.android.c2dm.intent.RECEIVE" intent carries a pushed message,
 * handed to onMessageReceived with its sender ("from") and its extras.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GcmListenerService extends Service
{
    public void onMessageReceived(String from, Bundle data)
    {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
        {
            Bundle data = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            onMessageReceived(data.getString("from"), data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
