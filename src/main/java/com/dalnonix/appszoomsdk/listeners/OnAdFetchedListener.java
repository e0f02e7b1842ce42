package com.dalnonix.appszoomsdk.listeners;

//Listener notified when an ad has been fetched
public interface OnAdFetchedListener {
    /**
     * Called with no arguments, so the listener receives no ad data.
     */
    public abstract void onAdFetched();
}
