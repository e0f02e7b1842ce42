package com.ixdanix.spilsdk.events.response;

/**
 * Shows ("show") or has closed ("close") a web overlay; data.url is the page.
 */
public class OverlayResponseEvent extends ResponseEvent {

    public String getUrl() {
        return data.optString("url", null);
    }
}
