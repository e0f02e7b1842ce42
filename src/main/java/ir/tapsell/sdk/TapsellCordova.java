/*
 * Relays SDK ad events to one static Cordova callback, flattening the model objects
 * (AdCompletionStatus, AdShowRequest, ErrorReport) into zone id, ad id and flag arguments. The
 * relay methods do nothing until setCordovaListener has stored a listener, and they drop an event
 * when its model argument is null.
 */
package ir.tapsell.sdk;

import ir.tapsell.sdk.model.AdCompletionStatus;
import ir.tapsell.sdk.model.AdShowRequest;
import ir.tapsell.sdk.model.ErrorReport;

public class TapsellCordova implements NoProguardCordova
{
    /**
     * Shared by all the static relay methods, so only one listener is active at a time; each set
     * call replaces it, and setting null makes every relay a no-op.
     */
    private static TapsellCordovaListener listener;

    /*
    This will set a callback handler for Cordova to use it
     */
    public static void setCordovaListener(TapsellCordovaListener tapsellCordovaListener)
    {
        listener = tapsellCordovaListener;
    }

    public static void onAdShowFinished(AdCompletionStatus adCompletionStatus)
    {
        if (listener != null && adCompletionStatus != null)
        {
            listener.onAdShowFinished(adCompletionStatus.getZoneId(), adCompletionStatus.getAdId(), adCompletionStatus.isCompleted(), adCompletionStatus.isRewarded());
        }
    }

    public static void onAdAvailable(AdShowRequest adShowRequest)
    {
        if (listener != null && adShowRequest != null)
        {
            listener.onAdAvailable(adShowRequest.getZoneId(), adShowRequest.getAdId());
        }
    }

    public static void onError(ErrorReport errorReport)
    {
        if (listener != null && errorReport != null)
        {
            listener.onError(errorReport.getZoneId(), errorReport.getError());
        }
    }

    /**
     * The zone id is passed on even when null, because only the listener is checked.
     */
    public static void onNoAdAvailable(String zoneId)
    {
        if (listener != null)
        {
            listener.onNoAdAvailable(zoneId);
        }
    }

    public static void onNoNetwork(String zoneId)
    {
        if (listener != null)
        {
            listener.onNoNetwork(zoneId);
        }
    }

    public static void onExpiring(AdShowRequest adShowRequest)
    {
        if (listener != null && adShowRequest != null)
        {
            listener.onExpiring(adShowRequest.getZoneId(), adShowRequest.getAdId());
        }
    }
}
