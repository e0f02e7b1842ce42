package ir.tapsell.sdk.listener;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.LogDispatcher;
import ir.tapsell.sdk.AnalyticsDispatcher;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellCordova;
import ir.tapsell.sdk.model.ErrorFetchResponse;
import ir.tapsell.sdk.model.ErrorPayload;
import ir.tapsell.sdk.model.ErrorReport;
import ir.tapsell.sdk.model.ErrorResponse;
import ir.tapsell.sdk.model.PlatformInfo;

import java.util.Iterator;
import java.util.List;

/**
 * Notifies the listeners, or the platform, that the ad request failed.
 * <p>
 * Wraps {@link ir.tapsell.sdk.listener.AdEventDispatcher#notifyError(String, String)} method in order to run it on
 * the main thread.
 */
class ErrorTask implements Runnable {
    /**
     * The outer wrapper.
     */
    final AdEventDispatcher owner;

    /**
     * The zone id the ad has been requested for. It could be null if the default listeners should be triggered.
     */
    final String zoneId;

    /**
     * An optional message that gives more information about the error.
     */
    final String errorMessage;

    /**
     * Constructor that initializes the handler by freezing wrapper state.
     *
     * @param owner        The outer wrapper.
     * @param zoneId       The zone id the ad has been requested for.
     * @param errorMessage The error message.
     */
    ErrorTask(AdEventDispatcher owner, String zoneId, String errorMessage) {
        this.owner = owner;
        this.zoneId = zoneId;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        if (PlatformInfo.isAndroid()) {
            List<TapsellAdRequestListener> listeners;
            if (zoneId == null) {
                // Each listener is removed after its callback, so an error ends the registration
                // for that request.
                for (final Iterator<TapsellAdRequestListener> iterator = owner.defaultListeners.iterator();
                     iterator.hasNext(); ) {
                    TapsellAdRequestListener listener = iterator.next();

                    if (listener != null) {
                        listener.onError(errorMessage);
                    }
                    // Removal goes through the iterator; removing from the list directly during
                    // the loop would throw ConcurrentModificationException.
                    iterator.remove();
                }
            } else {
                if (owner.zoneListeners.containsKey(zoneId)) {
                    listeners = owner.zoneListeners.get(zoneId);
                } else {
                    // A throwaway empty list lets the same loop run when the zone has no
                    // listeners, giving zero callbacks.
                    listeners = owner.newListenerList();
                }

                for (final Iterator<TapsellAdRequestListener> iterator = listeners.iterator(); iterator.hasNext(); ) {
                    TapsellAdRequestListener listener = iterator.next();

                    if (listener != null) {
                        listener.onError(errorMessage);
                    }
                    iterator.remove();
                }
                // The emptied list's key is removed as well, so containsKey is false for this zone
                // afterwards.
                owner.zoneListeners.remove(zoneId);
            }
        } else if (PlatformInfo.isUnity()) {
            // errorMessage may be null and is passed to every platform as is.
            UnityPlayer.UnitySendMessage("TapsellManager", "NotifyError", new ErrorPayload(zoneId, errorMessage).toJson());
        } else if (PlatformInfo.usesAnalyticsDispatcher()) {
            AnalyticsDispatcher.trackWarningEvent(new ErrorFetchResponse(zoneId, errorMessage));
        } else if (PlatformInfo.isCordova()) {
            TapsellCordova.onError(new ErrorReport(zoneId, errorMessage));
        } else if (PlatformInfo.usesLogDispatcher()) {
            LogDispatcher.logWarningEvent(new ErrorResponse(zoneId, errorMessage));
        }
    }
}
