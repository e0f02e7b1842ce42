package com.ixdanix.spilsdk.social;

import android.app.Activity;
import android.os.Bundle;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Opened to interact with a social network (extras "networkName" and "action"). No social network
 * is joined in this build: the request is logged and the activity closes.
 */
public class SpilSocialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggingUtil.d("Social network: " + getIntent().getStringExtra("networkName")
                + " Action: " + getIntent().getStringExtra("action"));
        finish();
    }
}
