package com.ixdanix.spilsdk.events.response;

/**
 * Carries the cross-promotion packages and promotions as its data.
 */
public class PackageResponseEvent extends ResponseEvent {

    public String getPackageJSON() {
        return data.toString();
    }
}
