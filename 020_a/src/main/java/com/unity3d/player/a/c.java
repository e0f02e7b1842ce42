package com.unity3d.player.a;

import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;

// Keeps d.b current as the default network changes, with the values G.b() gives.
final class c extends NetworkCallback {
    private final d a;

    c(d tracker) {
        a = tracker;
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        a.b = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? 1 : 2;
    }

    @Override
    public void onLost(Network network) {
        a.b = 0;
    }
}
