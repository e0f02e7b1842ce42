/*
 * Fetches a GCM registration token on the IntentService worker thread and stores it through
 * GCMUtils.storeGCM. The project ID comes from the intent's "projectID" extra or, when that is
 * absent, from the copy RegisterDevice.register saved in the package-named SharedPreferences. With
 * neither, nothing happens. Token requests are tried up to MAX_ATTEMPTS times. Unless the intent
 * carries the "onTokenRefresh" flag, a local REGISTRATION_COMPLETE broadcast follows, whether or
 * not a token was obtained.
 */
package com.ixdanix.spilsdk.utils.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.io.IOException;
import java.util.Random;

public class GCMRegistrationIntentService extends IntentService {


    private static final String TAG = "GCM_RegIntentService";
    private static final String[] TOPICS = {"global"};

    public static String REGISTRATION_COMPLETE = "complete";
    public static String REGISTRATION_FAIL = "fail";
    public static String SENT_TOKEN_TO_SERVER = "send_token_to_server";

    public GCMRegistrationIntentService() {
        super("GCM_RegIntentService");
    }

    // max retry states
    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();

    @Override
    protected void onHandleIntent(Intent intent) {
        LoggingUtil.v("Called GCMRegistrationIntentService.onHandleIntent(Intent intent)");

        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), 0);
        Bundle extras = intent.getExtras();

        String projectID = extras.getString("projectID", null);

        if (projectID == null) {
            projectID = sharedPreferences.getString("projectID", null);

        }
        if (projectID != null) {

            try {
                InstanceID instanceID = InstanceID.getInstance(this);
                String token = null;
                // The delay is chosen once per intent and reused unchanged before every retry:
                // 2000 ms plus a random 0 to 249 ms, for example 2137 ms.
                long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(250);
                int i;
                int attempts = 0;
                // A null token retries at once without sleeping. An IOException sleeps before the
                // next try, except on the last attempt. After five failures the token stays null.
                for (i = 1; i <= MAX_ATTEMPTS; i++) {
                    attempts++;
                    try {
                        token = instanceID.getToken(projectID,
                                "GCM", null);
                        if(token == null)
                            continue;
                        break;
                    } catch (IOException e) {
                        LoggingUtil.e("error registering new gcm "  + e.getMessage());
                        if (i == MAX_ATTEMPTS) {
                            break;
                        }
                        try {
                            Thread.sleep(backoff);
                        } catch (InterruptedException e1) {
                            // Restores the interrupt flag, and the loop carries on with the next
                            // attempt.
                            Thread.currentThread().interrupt();
                        }
                    }
                }

                if (token ==null) {
                    LoggingUtil.e("Unable to fetch GCM token. whats wrong?");
                }else {
                    LoggingUtil.i("Received GCM Registration Token: " + token + " after " + attempts +" attempts");
                    GCMUtils.storeGCM(this, token);
                }
            } catch (Exception e) {
                LoggingUtil.d("Failed to complete token refresh: " + e);
            }

            if (intent.getBooleanExtra("onTokenRefresh", false)) {
                LoggingUtil.d("coming from a token refresh. do not start anything");
            } else {
                LoggingUtil.d("send registration complete");
                // Only receivers registered with LocalBroadcastManager in this process for the
                // REGISTRATION_COMPLETE action get this.
                Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
                LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
            }
        }
    }

}
