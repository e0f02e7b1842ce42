/*
 * Receives GCM messages and builds a ResponseEvent from the string in the "message" extra. It
 * passes that event to the SpilSdk singleton's processResponseEvent. Messages without that key are
 * logged and dropped.
 */
package com.ixdanix.spilsdk.utils.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

public class GCMListenerService extends GcmListenerService {
    private String TAG = "SpilSDKGCMHandler";

    @Override
    public void onMessageReceived(String from, Bundle extras) {
        LoggingUtil.v("Called GCMListenerService.onMessageReceived(String from, Bundle extras)");
        LoggingUtil.d("handle incoming notification");

        if (!extras.containsKey("message")) {
            LoggingUtil.e("no message found in message");
            return;
        }
        // Any exception from Build or processResponseEvent is caught and only printed, so a bad
        // message never escapes the listener callback.
        try {
            String message = extras.getString("message");
            ResponseEvent responseEvent = ResponseEvent.Build(message);
            SpilSdk.getInstance(this.getApplicationContext()).processResponseEvent(responseEvent, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
