/*
 * Receives the flattened analytics calls: zone and ad ids, completion and reward flags, error text
 * or plain messages.
 */
package ir.tapsell.sdk;

public interface AnalyticsSink {

    void trackDetailed(String zoneId, String adId,boolean completed,boolean rewarded);

    void trackEvent(String zoneId, String adId);

    void trackWarningEvent(String zoneId, String error);

    void trackMessage(String msg);

    void trackError(String msg);

    void trackErrorEvent(String zoneId, String adId);

}
