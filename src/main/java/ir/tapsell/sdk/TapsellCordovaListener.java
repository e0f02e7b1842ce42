/*
 * Receives the events TapsellCordova flattens into plain strings and booleans, one method for each
 * relay, each keyed by zone id.
 */
package ir.tapsell.sdk;

//  Callbacks forwarded by TapsellCordova
public interface TapsellCordovaListener
{
    void onAdShowFinished(String zoneId, String adId, boolean completed, boolean rewarded);

    void onAdAvailable(String zoneId, String adId);

    void onError(String zoneId, String error);

    void onNoAdAvailable(String zoneId);

    void onNoNetwork(String zoneId);

    void onExpiring(String zoneId, String adId);
}
