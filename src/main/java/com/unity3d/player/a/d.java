package com.unity3d.player.a;

import android.content.Context;
import android.net.ConnectivityManager.NetworkCallback;

import com.unity3d.player.G;

// Keeps the network state current through a default-network callback.
final public class d extends G {
    private final NetworkCallback callback;
    int reachability = 0;

    public d(Context context) {
        super(context);
        callback = new ReachabilityCallback(this);
        // Without a, no callback is registered and reachability stays 0.
        if (this.a == null) {
            return;
        }
        // Seeded before registering, so b() has a value before the first callback.
        reachability = super.b();
        a.registerDefaultNetworkCallback(callback);
    }

    @Override
    final public int b() {
        return reachability;
    }

    @Override
    final public void a() {
        if (a == null) {
            return;
        }
        a.unregisterNetworkCallback(callback);
    }
}
