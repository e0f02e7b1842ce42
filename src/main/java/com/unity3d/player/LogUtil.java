/*
 * Forwards log text to Unity as LogError or LogDebug callbacks through MainActivity.
 */
package com.unity3d.player;

public class LogUtil {
    public static void logError(String content) {
        // Instance is null until MainActivity.onCreate runs, so sending fails before then and the
        // catch drops the message.
        try {
            MainActivity.Instance.UnitySendMessage("LogError", content);
        } catch (Exception e) {

        }
    }

    public static void logDebug(String content) {
        try {
            MainActivity.Instance.UnitySendMessage("LogDebug", content);
        } catch (Exception e) {

        }
    }
}
