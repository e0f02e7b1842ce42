package ir.tapsell.sdk;

/**
 * Tapsell's AdShow Listener
 *
 * With this listener you can know about the showing ad and handle some situations
 */
public interface TapsellAdShowListener
{

    /**
     * This method is called when showing the ad is finished
     *
     * @param tapsellAd Tapsell's ad object
     * @param completed is true if the ad was played to end
     * @param rewarded  is true and should be rewarded if the ad was finished completely
     */
    void onFinished(TapsellAd tapsellAd, boolean completed, boolean rewarded);
}
