/*
 * Stand-in for the headset's system service client com.pvr.PvrManager (a device service, not
 * rebuilt here). It records each call as a log line under the tag "PvrManager".
 */
package com.pvr;

import android.content.Context;
import android.util.Log;

public class PvrManager
{
    private static PvrManager instance;

    public static synchronized PvrManager getInstance(Context context)
    {
        if (instance == null)
            instance = new PvrManager();
        return instance;
    }

    public void setSystemFeatures(int type, String value)
    {
        Log.i("PvrManager", "setSystemFeatures(" + type + "," + value + ")");
    }
}
