/*
 * Plain holder for one queued request: URL, query parameters, body, a ContentType value, a retry
 * counter and host allow and block lists. RequestQueue keeps these in a list, writes that list to
 * its queue file through JsonStorage and reads it back as a NetworkRequest array, so changing
 * fields changes what a saved queue holds.
 */
package ir.tapsell.sdk.network.queue;

import ir.tapsell.sdk.network.http.ContentType;

import java.util.Map;

public class NetworkRequest {
    private String url;
    private Map<String, String> params;
    private Object body;
    private ContentType callback;
    private int retryCount = 0;
    /**
     * The setters keep the caller's array itself, so later edits to that array show here.
     */
    private String[] allowedHosts;
    private String[] blockedHosts;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public ContentType getCallback() {
        return callback;
    }

    public void setCallback(ContentType callback) {
        this.callback = callback;
    }



    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String[] getAllowedHosts() {
        return allowedHosts;
    }

    public void setAllowedHosts(String[] allowedHosts) {
        this.allowedHosts = allowedHosts;
    }

    public String[] getBlockedHosts() {
        return blockedHosts;
    }

    public void setBlockedHosts(String[] blockedHosts) {
        this.blockedHosts = blockedHosts;
    }
}
