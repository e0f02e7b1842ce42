package ir.tapsell.sdk;

/**
 * Tapsell's Ad Request Listener
 *
 * With this listener you can know about the requested ad and handle some situations
 */
public interface TapsellAdRequestListener
{

    /**
     * This method is called when tapsell has an ad to show to user in requested zone
     *
     * @param tapsellAd Tapsell's ad object
     */
    void onAdAvailable(TapsellAd tapsellAd);

    /**
     * This method is called when there is some error with requesting ads.
     *
     * @param error Error description
     */
    void onError(String error);

    /**
     * This method is called when there is no ad for the requested zone.
     */
    void onNoAdAvailable();

    /**
     * This method is called when there is no network available to fetch ad.
     */
    void onNoNetwork();

    /**
     * This method is called to announce that ad cache is expiring soon.
     *
     * @param tapsellAd Tapsell's ad object
     */
    void onExpiring(TapsellAd tapsellAd);
}
