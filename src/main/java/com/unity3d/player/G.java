package com.unity3d.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

// Reads the network state once: 0 not reachable, 1 through the carrier, 2 through a local area network.
public class G {
    protected final ConnectivityManager a;

    public G(Context context) {
        a = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public int b() {
        if (a == null) {
            return 0;
        }
        Network network = a.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : a.getNetworkCapabilities(network);
        if (capabilities == null) {
            return 0;
        }
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? 1 : 2;
    }

    // Nothing is registered here, so there is nothing to stop.
    public void a() {
    }
}
