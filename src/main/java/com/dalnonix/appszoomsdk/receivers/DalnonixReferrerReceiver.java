/*
 * Saves the broadcast's referrer extra under a preference key, URL-decoded, or a fixed
 * direct-traffic string when the extra is absent.
 */
package com.dalnonix.appszoomsdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalnonix.appszoomsdk.R;
import com.dalnonix.appszoomsdk.ads.Preferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

//Stores the install referrer value in the preferences
public class DalnonixReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Preferences prefs = new Preferences(context);
        // A missing referrer extra records the install with every utm field set to direct.
        if (referrer == null) {
            prefs.putPreference(context.getResources().getString(R.string.DALNONIX_PREFERENCE_REFERRER), "utm_source=direct&utm_medium=direct&utm_campaign=direct");
        } else {
            try {
                // Turns percent escapes and plus signs back into characters, e.g. utm_source%3Dads
                // becomes utm_source=ads.
                referrer = URLDecoder.decode(referrer, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // Decoding failure, a bad escape among them, stores a marker string rather than the
                // raw value.
                referrer = context.getResources().getString(R.string.DALNONIX_MALFORMED_REFERRER);
            }

            prefs.putPreference(context.getResources().getString(R.string.DALNONIX_PREFERENCE_REFERRER), referrer);
        }
    }
}
