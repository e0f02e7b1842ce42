/*
 * Checks that CustomWebViewClient passes the WebView callbacks on to its IWebViewClient in a
 * flattened form: the page URL for start and finish, the error code, description and request URL
 * for errors, and the request URL, status and reason phrase for HTTP errors.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewClientTest {
    @Test
    public void forwardsPageAndErrorEvents() {
        List<String> seen = new ArrayList<>();
        // Each callback adds one line, so the final list shows both the order and the arguments.
        CustomWebViewClient client = new CustomWebViewClient(new IWebViewClient() {
            public void onPageStarted(String url) { seen.add("started " + url); }
            public void onPageFinished(String url) { seen.add("finished " + url); }
            public void onReceivedError(int code, String description, String url) { seen.add("error " + code + " " + description + " " + url); }
            public void onReceivedHttpError(String url, int statusCode, String description) { seen.add("http " + url + " " + statusCode + " " + description); }
        });
        // A request for a sub-resource shared by both error callbacks, whose URL is what they
        // report.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://example.test/a.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "host lookup"; }
        };

        // The WebView argument is null in every call here.
        client.onPageStarted(null, "https://example.test/", null);
        client.onPageFinished(null, "https://example.test/");
        client.onReceivedError(null, request, error);
        // A 404 response with the reason Not Found and an empty body, and the forwarded text uses
        // the reason phrase.
        client.onReceivedHttpError(null, request, new WebResourceResponse("text/plain", "utf-8", 404, "Not Found",
                Collections.emptyMap(), new ByteArrayInputStream(new byte[0])));

        assertEquals(List.of("started https://example.test/", "finished https://example.test/",
                "error -2 host lookup https://example.test/a.png", "http https://example.test/a.png 404 Not Found"), seen);
    }
}
