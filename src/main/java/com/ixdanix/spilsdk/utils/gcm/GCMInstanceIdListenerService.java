/*
 * When the Instance ID token is refreshed, this starts GCMRegistrationIntentService again with the
 * "onTokenRefresh" flag, so a new token is fetched and stored but no registration-complete
 * broadcast is sent.
 */
package com.ixdanix.spilsdk.utils.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

public class GCMInstanceIdListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        LoggingUtil.v("Called GCMInstanceIdListenerService.onTokenRefresh()");
        Intent i = new Intent(this, GCMRegistrationIntentService.class);
        i.putExtra("onTokenRefresh", true);
        startService(i);
    }
}
