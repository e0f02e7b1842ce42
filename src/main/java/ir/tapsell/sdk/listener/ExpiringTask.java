package ir.tapsell.sdk.listener;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.LogDispatcher;
import ir.tapsell.sdk.AnalyticsDispatcher;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellCordova;
import ir.tapsell.sdk.model.AdFetchRequest;
import ir.tapsell.sdk.model.AdRequest;
import ir.tapsell.sdk.model.AdRequestPayload;
import ir.tapsell.sdk.model.AdShowRequest;
import ir.tapsell.sdk.model.PlatformInfo;

import java.util.Iterator;
import java.util.List;

/**
 * Notifies the listeners, or the platform, that the ad is expiring.
 * <p>
 * Wraps {@link ir.tapsell.sdk.listener.AdEventDispatcher#notifyExpiring(String, ir.tapsell.sdk.TapsellAd)} in
 * order to run it on the main thread.
 */
class ExpiringTask implements Runnable {
    /**
     * The zone id the ad has been requested for and is available for. It could be null if the default listeners
     * should be triggered.
     */
    final String zoneId;
    /**
     * The outer wrapper.
     */
    final AdEventDispatcher owner;
    /**
     * The ad that is expiring.
     */
    final TapsellAd ad;

    /**
     * State-freezer constructor.
     *
     * @param owner  The outer wrapper.
     * @param zoneId The zone id the ad has been requested for.
     * @param ad     The expiring ad.
     */
    ExpiringTask(AdEventDispatcher owner, String zoneId, TapsellAd ad) {
        this.owner = owner;
        this.zoneId = zoneId;
        this.ad = ad;
    }

    @Override
    public void run() {
        if (PlatformInfo.isAndroid()) {
            List<TapsellAdRequestListener> listenerList;
            // An expiring event ends the registration, so its listeners are removed after being
            // called.
            if (zoneId == null) {
                for (final Iterator<TapsellAdRequestListener> iterator = owner.defaultListeners.iterator();
                     iterator.hasNext(); ) {
                    TapsellAdRequestListener listener = iterator.next();
                    if (listener != null) {
                        listener.onExpiring(ad);
                    }
                    iterator.remove();
                }
            } else {
                if (owner.zoneListeners.containsKey(zoneId)) {
                    listenerList = owner.zoneListeners.get(zoneId);
                } else {
                    // A missing zone gets an empty placeholder list, so no callback runs.
                    listenerList = owner.newListenerList();
                }
                for (final Iterator<TapsellAdRequestListener> iterator = listenerList.iterator(); iterator.hasNext(); ) {
                    TapsellAdRequestListener listener = iterator.next();

                    if (listener != null) {
                        listener.onExpiring(ad);
                    }
                    iterator.remove();
                }
                // The zone entry is removed once its listeners are drained.
                owner.zoneListeners.remove(zoneId);
            }
        } else if (PlatformInfo.isUnity()) {
            // ad must be non-null on every non-Android branch because its id is read.
            UnityPlayer.UnitySendMessage("TapsellManager", "NotifyExpiring",
                    new AdRequestPayload(zoneId, ad.getId()).toJson());
        } else if (PlatformInfo.usesAnalyticsDispatcher()) {
            // Unlike AdAvailableTask, the ad is not cached again here.
            AnalyticsDispatcher.trackErrorEvent(new AdFetchRequest(zoneId, ad.getId()));
        } else if (PlatformInfo.isCordova()) {
            TapsellCordova.onExpiring(new AdShowRequest(zoneId, ad.getId()));
        } else if (PlatformInfo.usesLogDispatcher()) {
            LogDispatcher.logErrorEvent(new AdRequest(zoneId, ad.getId()));
        }
    }
}
