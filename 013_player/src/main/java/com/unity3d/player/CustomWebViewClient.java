package com.unity3d.player;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Forwards WebView callbacks to an IWebViewClient as plain strings and ints, dropping the WebView,
 * favicon and request objects.
 */
public class CustomWebViewClient extends WebViewClient {
    private IWebViewClient webViewClient;

    public CustomWebViewClient(IWebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        webViewClient.onPageStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        webViewClient.onPageFinished(url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
     // Reports the failed request's URL, which may be a subresource rather than the page itself.
     String url = request.getUrl().toString();
     int code = error.getErrorCode();
     String description = error.getDescription().toString();
     // Argument order here is code, description, url, unlike the HTTP error callback.
     webViewClient.onReceivedError(code, description, url);
    }
    
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
     // Called for any HTTP error status, including subresources.
     String url = request.getUrl().toString();
     int statusCode = errorResponse.getStatusCode();
     String description = errorResponse.getReasonPhrase();
     // Argument order here is url, status, description.
     webViewClient.onReceivedHttpError(url, statusCode, description);
    }
}
