package ir.tapsell.sdk.listener;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.LogDispatcher;
import ir.tapsell.sdk.AnalyticsDispatcher;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellCordova;
import ir.tapsell.sdk.model.PlatformInfo;

import java.util.Iterator;
import java.util.List;

/**
 * Notifies the listeners, or the platform, that no network is available.
 * <p>
 * Wraps {@link ir.tapsell.sdk.listener.AdEventDispatcher#notifyNoNetwork(String)} to run it on the main thread.
 */
class NoNetworkTask implements Runnable {
    /**
     * The outer wrapper.
     */
    final AdEventDispatcher owner;

    /**
     * The zone id the ad has been requested for. It could be null if the default listeners should be triggered.
     */
    final String zoneId;

    /**
     * The handler state-freezer constructor.
     *
     * @param owner  The outer wrapper.
     * @param zoneId The zone id the ad has been requested for.
     */
    NoNetworkTask(AdEventDispatcher owner, String zoneId) {
        this.owner = owner;
        this.zoneId = zoneId;
    }

    @Override
    public void run() {
        if (PlatformInfo.isAndroid()) {
            List<TapsellAdRequestListener> listeners;
            if (zoneId == null) {
                // Each default listener is notified once and then removed, ending its
                // registration.
                for (final Iterator<TapsellAdRequestListener> iterator = owner.defaultListeners.iterator();
                     iterator.hasNext(); ) {
                    TapsellAdRequestListener listener = iterator.next();
                    if (listener != null) {
                        listener.onNoNetwork();
                    }
                    iterator.remove();
                }
            } else {
                if (owner.zoneListeners.containsKey(zoneId)) {
                    listeners = owner.zoneListeners.get(zoneId);
                } else {
                    // A fresh empty list stands in for a missing zone, so the loop runs zero
                    // times.
                    listeners = owner.newListenerList();
                }

                for (final Iterator<TapsellAdRequestListener> iterator = listeners.iterator(); iterator.hasNext(); ) {
                    TapsellAdRequestListener listener = iterator.next();

                    if (listener != null) {
                        listener.onNoNetwork();
                    }
                    // Iterator removal keeps the loop valid while the list shrinks.
                    iterator.remove();
                }
                // The zone key is removed once its listeners are drained.
                owner.zoneListeners.remove(zoneId);
            }
        } else if (PlatformInfo.isUnity()) {
            // Only the zone id is forwarded, which may be null.
            UnityPlayer.UnitySendMessage("TapsellManager", "NotifyNoNetwork", zoneId);
        } else if (PlatformInfo.usesAnalyticsDispatcher()) {
            AnalyticsDispatcher.trackError(zoneId);
        } else if (PlatformInfo.isCordova()) {
            TapsellCordova.onNoNetwork(zoneId);
        } else if (PlatformInfo.usesLogDispatcher()) {
            LogDispatcher.logError(zoneId);
        }
    }
}
