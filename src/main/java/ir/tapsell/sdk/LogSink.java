/*
 * Receives flattened log calls: zone and ad ids, completion and reward flags, error text or plain
 * messages.
 */
package ir.tapsell.sdk;

public interface LogSink {

    void logDetailed(String zoneId, String adId,boolean completed,boolean rewarded);

    void logEvent(String zoneId, String adId);

    void logWarningEvent(String zoneId, String error);

    void logMessage(String msg);

    void logError(String msg);

    void logErrorEvent(String zoneId, String adId);

}
