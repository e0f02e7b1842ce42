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
 * Notifies the listeners, or the platform, that there is no ad available.
 * <p>
 * Wraps {@link ir.tapsell.sdk.listener.AdEventDispatcher#notifyNoAdAvailable(String)} method in order to
 * run it on the main thread.
 */
class NoAdAvailableTask implements Runnable {
    /**
     * The outer wrapper.
     */
    final AdEventDispatcher owner;

    /**
     * The zone id the ad has been requested for. It could be null if the default listeners should be triggered.
     */
    final String zoneId;

    /**
     * General constructor that initializes the task by freezing states.
     *
     * @param owner  The outer wrapper.
     * @param zoneId The zone id the ad has been requested for.
     */
    NoAdAvailableTask(AdEventDispatcher owner, String zoneId) {
        this.owner = owner;
        this.zoneId = zoneId;
    }

    @Override
    public void run() {
        if (PlatformInfo.isAndroid()) {
            List<TapsellAdRequestListener> listenerList;
            if (zoneId == null) {
                // Listeners are consumed: each fires once and is then removed, the same as on
                // error.
                for (final Iterator<TapsellAdRequestListener> iterator = owner.defaultListeners.iterator();
                     iterator.hasNext(); ) {
                    TapsellAdRequestListener listener = iterator.next();
                    if (listener != null) {
                        listener.onNoAdAvailable();
                    }
                    iterator.remove();
                }
            } else {
                if (owner.zoneListeners.containsKey(zoneId)) {
                    listenerList = owner.zoneListeners.get(zoneId);
                } else {
                    // An unknown zone yields an empty list, so no callback fires.
                    listenerList = owner.newListenerList();
                }

                for (final Iterator<TapsellAdRequestListener> iterator = listenerList.iterator(); iterator.hasNext(); ) {
                    TapsellAdRequestListener listener = iterator.next();
                    if (listener != null) {
                        listener.onNoAdAvailable();
                    }
                    iterator.remove();
                }
                // The zone entry is dropped so a later request must register a new listener.
                owner.zoneListeners.remove(zoneId);
            }
        } else if (PlatformInfo.isUnity()) {
            // Only the zone id is sent, which may be null for the default listeners.
            UnityPlayer.UnitySendMessage("TapsellManager", "NotifyNoAdAvailable", zoneId);
        } else if (PlatformInfo.usesAnalyticsDispatcher()) {
            AnalyticsDispatcher.trackMessage(zoneId);
        } else if (PlatformInfo.isCordova()) {
            TapsellCordova.onNoAdAvailable(zoneId);
        } else if (PlatformInfo.usesLogDispatcher()) {
            LogDispatcher.logMessage(zoneId);
        }
    }
}
