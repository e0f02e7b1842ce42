/*
 * Hosts a WebView with JavaScript enabled and exposes the activity itself to the page as the
 * SpilSDK object. Both ways out, close from the page and the back button, end in closeOverlay. The
 * closed flag lets closeOverlay act only once: it builds the close response, passes it to SpilSdk
 * under the listener id taken from the intent, and finishes the activity.
 */
package com.ixdanix.spilsdk.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.response.OverlayResponseEvent;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an overlay page (extra "webViewUrl"). When the page calls SpilSDK.close(data), or the user
 * goes back, the overlay closes and an overlay "close" response, with the page's data, goes to the
 * SDK for the listener that asked for it (extra "actionListener").
 */
public class WebViewActivity extends Activity {

    private String listenerId;
    /**
     * Set by the first closeOverlay call, so a later close or back press sends no second response.
     */
    private boolean closed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggingUtil.v("Called WebViewActivity.onCreate(Bundle savedInstanceState)");
        listenerId = getIntent().getStringExtra("actionListener");
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "SpilSDK");
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("webViewUrl"));
    }

    @JavascriptInterface
    public void close(final String data) {
        // WebView calls bridge methods off the UI thread, so the work moves to the UI thread,
        // where closed is also read by onBackPressed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject closeData = new JSONObject();
                try {
                    // Null, empty or non-JSON data closes with an empty object; valid JSON such as
                    // {"reward":5} is passed through as that object.
                    if (data != null && data.length() > 0) {
                        closeData = new JSONObject(data);
                    }
                } catch (JSONException e) {
                    LoggingUtil.e("Overlay close data is not JSON: " + data);
                }
                closeOverlay(closeData);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the overlay with empty data instead of going back in the page history.
        closeOverlay(new JSONObject());
    }

    private void closeOverlay(JSONObject data) {
        if (closed) {
            return;
        }
        closed = true;
        OverlayResponseEvent responseEvent = new OverlayResponseEvent();
        responseEvent.setName("overlay");
        responseEvent.setType("overlay");
        responseEvent.setAction("close");
        responseEvent.data = data;
        SpilSdk.getInstance(this).processResponseEvent(responseEvent, listenerId);
        finish();
    }
}
