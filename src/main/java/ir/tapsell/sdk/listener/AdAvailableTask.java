package ir.tapsell.sdk.listener;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.LogDispatcher;
import ir.tapsell.sdk.AnalyticsDispatcher;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellCordova;
import ir.tapsell.sdk.TapsellExtraPlatforms;
import ir.tapsell.sdk.model.AdFetchRequest;
import ir.tapsell.sdk.model.AdRequest;
import ir.tapsell.sdk.model.AdRequestPayload;
import ir.tapsell.sdk.model.AdShowRequest;
import ir.tapsell.sdk.model.PlatformInfo;

import java.util.List;

/**
 * Notifies the listeners, or the platform, that the ad has become available.
 * <p>
 * Wraps {@link ir.tapsell.sdk.listener.AdEventDispatcher#notifyAdAvailable(String, ir.tapsell.sdk.TapsellAd)} in order
 * to run it on the main thread.
 */
class AdAvailableTask implements Runnable {
    /**
     * The outer wrapper.
     */
    final AdEventDispatcher owner;

    /**
     * The zone id the ad has been requested for and is available for. It could be null if the default listeners
     * should be called.
     */
    final String zoneId;

    /**
     * The ad that has been requested and available for future show attempts.
     */
    final TapsellAd ad;

    /**
     * The handler constructor that freezes wrapper's initial state.
     *
     * @param owner  The outer wrapper.
     * @param zoneId The zone id the ad is available for.
     * @param ad     The available ad.
     */
    AdAvailableTask(AdEventDispatcher owner, String zoneId, TapsellAd ad) {
        this.owner = owner;
        this.zoneId = zoneId;
        this.ad = ad;
    }

    @Override
    public void run() {
        // Unlike the other tasks, this one leaves listeners registered, so they can still receive
        // a later expiring, error or no-ad event for the same request.
        if (PlatformInfo.isAndroid()) {
            if (zoneId == null) {
                for (TapsellAdRequestListener listener : owner.defaultListeners) {
                    if (listener != null) {
                        listener.onAdAvailable(ad);
                    }
                }
            } else if (owner.zoneListeners.containsKey(zoneId)) {
                List<TapsellAdRequestListener> listeners = owner.zoneListeners.get(zoneId);
                for (TapsellAdRequestListener listener : listeners) {
                    // Null entries are skipped, since addListener stores whatever it is given,
                    // including null.
                    if (listener != null) {
                        listener.onAdAvailable(ad);
                    }
                }
            }
        } else if (PlatformInfo.isUnity()) {
            // On non-Android platforms the ad is cached before only its id is sent out, so a later
            // show call by id can find it.
            TapsellExtraPlatforms.cacheAd(ad);
            // ad must be non-null here, since its id is read for every non-Android platform.
            UnityPlayer.UnitySendMessage("TapsellManager", "NotifyAdAvailable",
                    new AdRequestPayload(zoneId, ad.getId()).toJson());
        } else if (PlatformInfo.usesAnalyticsDispatcher()) {
            TapsellExtraPlatforms.cacheAd(ad);
            AnalyticsDispatcher.trackEvent(new AdFetchRequest(zoneId, ad.getId()));
        } else if (PlatformInfo.isCordova()) {
            TapsellExtraPlatforms.cacheAd(ad);
            TapsellCordova.onAdAvailable(new AdShowRequest(zoneId, ad.getId()));
        } else if (PlatformInfo.usesLogDispatcher()) {
            TapsellExtraPlatforms.cacheAd(ad);
            LogDispatcher.logEvent(new AdRequest(zoneId, ad.getId()));
        }
    }
}
