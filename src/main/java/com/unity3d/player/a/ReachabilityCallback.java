/*
 * Network callback that writes a reachability code into the tracker it was built with: 1 when the
 * network has cellular transport, 2 for any other transport, and 0 when a network is lost.
 */
package com.unity3d.player.a;

import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;

// Keeps d.reachability current as the default network changes, with the values G.b() gives.
final class ReachabilityCallback extends NetworkCallback {
    private final d tracker;

    ReachabilityCallback(d tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        // A network that has cellular among several transports counts as 1.
        tracker.reachability = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? 1 : 2;
    }

    @Override
    public void onLost(Network network) {
        tracker.reachability = 0;
    }
}
