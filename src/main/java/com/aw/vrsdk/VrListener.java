/*
 * Receives the system callback when the foreground VR activity changes, logs that component's
 * flattened name, then passes the call to the base service.
 */
package com.aw.vrsdk;

import android.content.ComponentName;
import android.service.vr.VrListenerService;
import android.util.Log;

public class VrListener extends VrListenerService {
    @Override
    public void onCurrentVrActivityChanged(ComponentName name) {
        Log.d("AvrAPI","onCurrentVrActivityChanged:"+name.flattenToString());
        super.onCurrentVrActivityChanged(name);
    }
}
