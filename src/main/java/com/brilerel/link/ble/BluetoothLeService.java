package com.brilerel.link.ble;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Service that holds the controller's BLE link; isBleConnected tells whether the link is up.
 * The Bluetooth device itself is outside this program.
 */
public class BluetoothLeService extends Service {

  public static boolean isBleConnected = false;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.i("BluetoothLeService", "started, app = " + (intent != null && intent.getBooleanExtra("app", true)));
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    isBleConnected = false;
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
