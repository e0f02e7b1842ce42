package ir.tapsell.sdk.listener;

import android.os.Handler;
import android.os.Looper;

import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.log.CrashReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Used in implementation of SDK's methods as the single instance that propagates fetch request events to registered
 * listeners.
 *
 * @see TapsellAdRequestListener
 */
public final class AdEventDispatcher {
    /**
     * The mutex used to synchronize the creation of a new instance of this class and assignation of previous one to
     * {@link #instance}.
     */
    private static final Semaphore instanceLock = new Semaphore(1);
    /**
     * A handler that is attached to main thread's looper and is used to run all events on a single thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The singleton instance of this class.
     */
    private static AdEventDispatcher instance = null;
    /**
     * Mapping from zone id to their registered listeners.
     */
    final Map<String, List<TapsellAdRequestListener>> zoneListeners;
    /**
     * Listeners that are triggered for requests without specific zone id.
     */
    final List<TapsellAdRequestListener> defaultListeners;

    /**
     * Getter of the singleton instance of this class.
     *
     * @return The single instance of this class.
     */
    public static AdEventDispatcher getInstance() {
        // The unguarded null check lets callers skip the semaphore once the instance exists; the
        // second check under the lock keeps two racing threads from each creating one.
        if (instance == null) {
            try {
                instanceLock.acquire();
            } catch (Throwable t) {
                // An interrupted acquire is only reported, so the code below then runs without
                // holding the lock.
                CrashReporter.report(t);
            }
            if (instance == null) {
                instance = new AdEventDispatcher();
            }

            // Release happens even when acquire failed, which raises the permit count above one
            // for later callers.
            instanceLock.release();
        }

        return instance;
    }

    /**
     * Creates the listener containers.
     */
    public AdEventDispatcher() {
        // Synchronized wrapping guards single calls only; check-then-act sequences on this map,
        // such as containsKey followed by get, are not atomic.
        zoneListeners = Collections.synchronizedMap(new HashMap<String, List<TapsellAdRequestListener>>());

        // The default list is never replaced, so tasks may hold and iterate it directly.
        defaultListeners = newListenerList();
    }

    /**
     * Wraps the creation and initialization of a new list of listeners.
     *
     * @return The new created list of listeners.
     */
    final List<TapsellAdRequestListener> newListenerList() {
        return Collections.synchronizedList(new ArrayList<TapsellAdRequestListener>());
    }

    /**
     * Registers the listener for the given zone id, replacing any listener registered for it before.
     *
     * @param zoneId   The zone id to store the listener against. If it is null, the default listener is replaced.
     * @param listener The listener to register.
     */
    public void addListener(String zoneId, TapsellAdRequestListener listener) {
        // Registration runs on the calling thread, while every notification and clear is posted to
        // the main thread, so a listener added after a notify call is queued may still receive
        // that event.
        if (zoneId == null) {
            defaultListeners.clear();
            defaultListeners.add(listener);
        } else {
            List<TapsellAdRequestListener> list;
            // An existing list is reused and emptied, so each zone holds at most one listener
            // after this call.
            if (zoneListeners.containsKey(zoneId)) {
                list = zoneListeners.get(zoneId);
                list.clear();
            } else {
                list = newListenerList();
            }

            list.add(listener);
            zoneListeners.put(zoneId, list);
        }
    }

    /**
     * Unregisters the listeners attached to given zone id.
     *
     * @param zoneId The zone id of the listeners that should be unregistered. If it is null, default listeners are
     *               cleared.
     */
    public void clearListeners(String zoneId) {
        // Clearing is posted rather than done inline so it is ordered after notifications already
        // queued on the main handler.
        mainHandler.post(new ClearListenersTask(this, zoneId));
    }


    /**
     * Notifies an ad is available for given zone id.
     *
     * @param zoneId The zone id the ad is available for.
     * @param ad     The available ad instance.
     */
    public void notifyAdAvailable(String zoneId, TapsellAd ad) {
        // Every notify method posts to the main looper, so listener callbacks always arrive on the
        // main thread in posting order.
        mainHandler.post(new AdAvailableTask(this, zoneId, ad));
    }

    /**
     * Notifies the requested ad initialization failed.
     *
     * @param zoneId  The zone id the ad has been requested for.
     * @param message An optional message that gives more information about the error.
     */
    public void notifyError(String zoneId, String message) {
        mainHandler.post(new ErrorTask(this, zoneId, message));
    }

    /**
     * Notifies that there is no ad available for given zone id.
     *
     * @param zoneId The zone id there is no ad available for.
     */
    public void notifyNoAdAvailable(String zoneId) {
        mainHandler.post(new NoAdAvailableTask(this, zoneId));
    }

    /**
     * Notifies there is no active network available for processing the request.
     *
     * @param zoneId The zone id the ad has been requested for.
     */
    public void notifyNoNetwork(String zoneId) {
        mainHandler.post(new NoNetworkTask(this, zoneId));
    }

    /**
     * Notifies the requested ad is expiring.
     *
     * @param zoneId The zone id the ad is available for.
     * @param ad     The expiring ad instance.
     */
    public void notifyExpiring(String zoneId, TapsellAd ad) {
        mainHandler.post(new ExpiringTask(this, zoneId, ad));
    }
}
