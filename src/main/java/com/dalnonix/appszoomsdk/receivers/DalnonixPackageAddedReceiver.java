/*
 * Reacts to package install and removal broadcasts by sending one event per action through
 * EventTracker and logging it. The event carries the package name, and updates that replace an
 * existing package are ignored.
 */
package com.dalnonix.appszoomsdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalnonix.appszoomsdk.R;
import com.dalnonix.appszoomsdk.ads.EventTracker;
import com.dalnonix.appszoomsdk.ads.Logger;

//Reports app installs and uninstalls as events
public class DalnonixPackageAddedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A replacing add or remove belongs to an app update, so it is not reported as an install
        // or uninstall.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (replacing) {
            return;
        }

        // Strips everything up to the first colon, e.g. package:com.example.app becomes
        // com.example.app.
        String packageName = intent.getData().toString().replaceAll("^.*?:","");
        if (intent.getAction().compareToIgnoreCase("android.intent.action.PACKAGE_ADDED") == 0) {
            new EventTracker(context).sendEvent(context.getResources().getString(R.string.DALNONIX_APP_INSTALL), packageName);
            Logger.log("Package installed " + packageName, 1);
        }
        if (intent.getAction().compareToIgnoreCase("android.intent.action.PACKAGE_REMOVED") == 0) {
            new EventTracker(context).sendEvent(context.getResources().getString(R.string.DALNONIX_APP_UNINSTALL), packageName);
            Logger.log("Package uninstalled " + packageName, 1);
        }
    }
}
