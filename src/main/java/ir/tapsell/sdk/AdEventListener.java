package ir.tapsell.sdk;

/**
 * Told when an ad has been shown, and whether it was watched to the end.
 */
public interface AdEventListener {
    void onAdEvent(TapsellAd ad, boolean completed);
}
