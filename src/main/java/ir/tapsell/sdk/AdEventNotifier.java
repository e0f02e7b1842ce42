/*
 * Forwards an ad event and its completed flag to the static listener, and does nothing while no
 * listener is set.
 */
package ir.tapsell.sdk;

public class AdEventNotifier {

    public static AdEventListener delegate;

    public static void notifyAdEvent(final TapsellAd ad, final boolean completed) {
        if (delegate != null) {
            delegate.onAdEvent(ad, completed);
        }
    }

}
