/*
 * Tests d against Robolectric's ConnectivityManager shadow. It sets capabilities with one
 * transport on the active network, changes them through the network callback that d registered,
 * and reads b() after each change. The expected values are 2 for Wi-Fi, 1 for cellular, and 0 once
 * the network is lost or when none is active. Exactly one callback is expected while tracking and
 * none after a().
 */
package com.unity3d.player.a;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NetworkReachabilityTest {
    /**
     * Builds capabilities that carry the given transport, so each step can change which transport
     * the network reports.
     */
    private static NetworkCapabilities over(int transport) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        return capabilities;
    }

    @Test
    public void followsTheDefaultNetworkUntilStopped() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager.getActiveNetwork();
        // Set before d is built, so the first b() reading is expected to see Wi-Fi.
        shadowOf(manager).setNetworkCapabilities(network, over(NetworkCapabilities.TRANSPORT_WIFI));

        d tracker = new d(context);
        assertEquals(2, tracker.b());
        assertEquals(1, shadowOf(manager).getNetworkCallbacks().size());

        // Takes the one registered callback and calls it by hand, as the system would on a change.
        NetworkCallback callback = shadowOf(manager).getNetworkCallbacks().iterator().next();
        callback.onCapabilitiesChanged(network, over(NetworkCapabilities.TRANSPORT_CELLULAR));
        assertEquals(1, tracker.b());
        callback.onLost(network);
        assertEquals(0, tracker.b());

        // After a(), no callback is expected to remain registered.
        tracker.a();
        assertEquals(0, shadowOf(manager).getNetworkCallbacks().size());
    }

    @Test
    public void noActiveNetworkIsNotReachable() {
        Context context = RuntimeEnvironment.getApplication();
        // With every network cleared there is no active network, and b() is expected to return 0.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        assertEquals(0, new d(context).b());
    }
}
