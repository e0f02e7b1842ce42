package ir.tapsell.sdk.listener;

import ir.tapsell.sdk.model.PlatformInfo;

/**
 * Unregisters the listeners of a zone.
 * <p>
 * Wraps {@link ir.tapsell.sdk.listener.AdEventDispatcher#clearListeners(String)} method to run it on the main thread.
 */
class ClearListenersTask implements Runnable {
    /**
     * The outer wrapper.
     */
    final AdEventDispatcher owner;

    /**
     * The zone id is cached for future references. It could be null.
     */
    final String zoneId;

    /**
     * The handler constructor that freezes wrapper's initial state.
     *
     * @param owner  The outer wrapper.
     * @param zoneId The zone id whose listeners are cleared.
     */
    ClearListenersTask(AdEventDispatcher owner, String zoneId) {
        this.owner = owner;
        this.zoneId = zoneId;
    }

    @Override
    public void run() {
        // Only Android keeps listener lists; every other platform receives events through its own
        // bridge, so there is nothing to clear.
        if (PlatformInfo.isAndroid()) {
            if (zoneId == null) {
                owner.defaultListeners.clear();
            } else {
                // Removing the key drops the whole list, so a later addListener for this zone
                // starts from a fresh list.
                owner.zoneListeners.remove(zoneId);
            }
        } else if (PlatformInfo.isUnity()) {
            // Other platforms keep no listeners here.
        } else if (PlatformInfo.usesAnalyticsDispatcher()) {
        } else if (PlatformInfo.isCordova()) {
        } else if (PlatformInfo.usesLogDispatcher()) {
        }
    }
}
