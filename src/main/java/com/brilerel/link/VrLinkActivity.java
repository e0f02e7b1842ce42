/*
 * Starts and stops one of two background connection services, chosen by a device type number
 * stored in another app's shared preferences: an SPP service or a Bluetooth LE service. The start
 * and stop methods each read that type again. They act on the same service only if the stored
 * value has not changed between the two calls. Each start also records the caller's object name in
 * a shared static field.
 */
package com.brilerel.link;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.brilerel.link.ble.BluetoothLeService;
import com.brilerel.link.ble.DeviceScan;
import com.brilerel.link.ble.SPUtils;
import com.brilerel.link.spp.LarkConnectService;

public class VrLinkActivity {

  public static final String TAG = "VrLinkActivity";
  /**
   * Overwritten by each start call; empty until the first one.
   */
  public static String unityObjectName = "";
  private static DeviceScan deviceScan = null;

  public static void Pvr_StartLarkConnectService(Context context,
      String objectName) {
    Log.i(TAG, "startLarkConnectService");
    int deviceType = Pvr_ReadDeviceTypeFromWing(context);
    unityObjectName = objectName;
    Log.d(TAG, "deviceType = " + deviceType);
    // Type 2 selects the SPP service; any other value, including the fallback 0, selects the LE
    // service.
    if (deviceType == 2) {
      Log.i(TAG, "startSPPConnectService");
      Intent intent = new Intent(context, LarkConnectService.class);
      context.startService(intent);
    } else {
      Log.i(TAG, "startBluetoothLeService");
      Intent intent = new Intent(context, BluetoothLeService.class);
      intent.putExtra("app", false);
      context.startService(intent);
    }

  }

  public static void Pvr_StopLarkConnectService(Context context) {
    Log.i(TAG, "stopLarkConnectService");
    int deviceType = Pvr_ReadDeviceTypeFromWing(context);
    Log.d(TAG, "deviceType = " + deviceType);
    if (deviceType == 2) {
      Log.i(TAG, "stopSPPConnectService");
      Intent intent = new Intent(context, LarkConnectService.class);
      context.stopService(intent);
    } else {
      Log.i(TAG, "stopBluetoothLeService");
      Intent intent = new Intent(context, BluetoothLeService.class);
      context.stopService(intent);
    }
  }

  public static boolean Pvr_IsBLEConnected(Context context) {
    // Returns the LE service's static connection flag directly, without contacting the service
    // itself.
    return BluetoothLeService.isBleConnected;
  }

  public static void Pvr_StartBleDeviceSearch(Context context) {
    Log.i(TAG, "startBleDeviceSearch");
    // Delegates entirely to the SPUtils config file read.
    SPUtils.readFromConfigFile();
  }

  // Reads the last connected device type from the wing app's shared preferences
  public static int Pvr_ReadDeviceTypeFromWing(Context context) {
    try {
      // Opening another package's context gives access to its preferences; CONTEXT_IGNORE_SECURITY
      // lifts the security restrictions on loading it.
      Context otherContext = context.createPackageContext("com.picovr.wing",
                                                          Context.CONTEXT_IGNORE_SECURITY);
      SharedPreferences sharedPreferences = otherContext.getSharedPreferences("bluetooth",
          Context.MODE_MULTI_PROCESS);
      // Yields 0 when the key is absent, which sends callers down the LE branch.
      return sharedPreferences.getInt("last_connect_device_type", 0);
    } catch (NameNotFoundException e) {
      // A missing package is logged and likewise treated as type 0.
      Log.e(TAG, e.getMessage());
      return 0;
    }
  }
}
