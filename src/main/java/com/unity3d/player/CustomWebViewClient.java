/*
 * Relays a WebView's page-load and error events to an IWebViewClient listener, passing only plain
 * values such as URLs, codes and descriptions. Each override takes the WebView callback, pulls out
 * the URL or error details, and calls the matching listener method.
 */
package com.unity3d.player;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebViewClient extends WebViewClient
{
    /**
     * Listener that receives every relayed event; it is set only by the constructor.
     */
    private IWebViewClient webViewClient;
    public CustomWebViewClient(IWebViewClient webViewClient){
        this.webViewClient = webViewClient;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        webViewClient.onPageStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        webViewClient.onPageFinished(url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        // Below API 23 the error is dropped and the listener gets no call.
        if(Build.VERSION.SDK_INT >= 23)
        {
            webViewClient.onReceivedError(error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
    {
        // These defaults never reach the listener, because all three blocks share the same API 21
        // check and the call happens only after both values are filled.
        int statusCode = 0;
        String reason = null;
        if(Build.VERSION.SDK_INT >= 21)
        {
            statusCode = errorResponse.getStatusCode();
        }
        if(Build.VERSION.SDK_INT >= 21)
        {
            reason = errorResponse.getReasonPhrase();
        }
        if(Build.VERSION.SDK_INT >= 21)
        {
            webViewClient.onReceivedHttpError(request.getUrl().toString(), statusCode, reason);
        }
    }
}
