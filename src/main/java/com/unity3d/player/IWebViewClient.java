/*
 * Callback contract with one method each for a page starting, finishing, a load error and an HTTP
 * error.
 */
package com.unity3d.player;

public interface IWebViewClient {
    public void onPageStarted(String url);
    public void onPageFinished(String url);
    public void onReceivedError(int code, String description, String url);
    /**
     * Unlike onReceivedError, the URL comes first here and the numeric code second.
     */
    public void onReceivedHttpError(String url, int statusCode, String description);
}
