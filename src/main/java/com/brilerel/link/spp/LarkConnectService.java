package com.brilerel.link.spp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Service that holds the controller's classic Bluetooth (SPP) link. The Bluetooth device itself
 * is outside this program.
 */
public class LarkConnectService extends Service {

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.i("LarkConnectService", "started");
    return START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
