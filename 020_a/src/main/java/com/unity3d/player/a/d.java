package com.unity3d.player.a;

import android.content.Context;
import android.net.ConnectivityManager.NetworkCallback;

import com.unity3d.player.G;

// Keeps the network state current through a default-network callback.
final public class d extends G {
    private final NetworkCallback c;
    int b = 0;

    public d(Context context) {
        super(context);
        c = new c(this);
        // Without a, no callback is registered and b stays 0.
        if (this.a == null) {
            return;
        }
        // Seeded before registering, so b() has a value before the first callback.
        b = super.b();
        a.registerDefaultNetworkCallback(c);
    }

    @Override
    final public int b() {
        return b;
    }

    @Override
    final public void a() {
        if (a == null) {
            return;
        }
        a.unregisterNetworkCallback(c);
    }
}
