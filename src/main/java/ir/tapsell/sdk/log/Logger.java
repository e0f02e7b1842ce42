/*
 * Sends error and warning messages to the log of the host platform when logging is enabled. Native
 * Android and B4A, Xamarin and Cordova apps use the Android log; Unity apps receive the text
 * through UnityPlayer.
 */
package ir.tapsell.sdk.log;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.DeviceIdProvider;
import ir.tapsell.sdk.model.PlatformInfo;

public class Logger {

    /**
     * B4A apps log under "B4A"; all other platforms use "Tapsell".
     */
    private static final String tag = PlatformInfo.isB4A() ? "B4A": "Tapsell";
    private static Boolean enabled = null;

    /**
     * Takes priority over the stored flag for the rest of the process.
     */
    public static final void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    /**
     * Reads the stored flag on first use once the SDK has a context; before that logging is off.
     * A value set by setEnabled wins, and is never re-read afterwards.
     */
    private static boolean isEnabled() {
        if (enabled == null) {
            Boolean stored = DeviceIdProvider.getInstance().getBoolean(null);
            if (stored == null) return false;
            enabled = stored;
        }
        return enabled;
    }

    public static void logError(String string){
        if(isEnabled()) logErrorTagged(tag, string);
    }


    public static void logErrorTagged(String tag, String string){
        // Checks isEnabled again because the tagged variants are public and can be called
        // directly.
        if(isEnabled()) {if(PlatformInfo.isAndroidNative()){
            // Logcat truncates long messages, so log in chunks of 1000 characters
            int max = 1000;
            int i = 0;
            // Example: 2500 characters log as 0..1000, 1000..2000 and 2000..2500.
            while (i <= string.length()/max) {
                android.util.Log.e(tag, string.substring(
                        i * max,
                        (i+1) * max > string.length() ? string.length() : (i+1) * max
                ));
                i++;
            }
        } else if(PlatformInfo.isUnity()){
            // Unity receives the text through the "debugLog" method of its "TapsellManager"
            // object.
            UnityPlayer.UnitySendMessage("TapsellManager", "debugLog", string);
        } else if(PlatformInfo.isXamarin()) {
            android.util.Log.e(tag, string);
        } else if(PlatformInfo.isCordova()){
            android.util.Log.e(tag, string);
        } else if(PlatformInfo.isB4A()){
            android.util.Log.e(tag, string);
        }}
    }


    public static void logWarning(String string){
        if(isEnabled()) logWarningTagged(tag, string);
    }


    public static void logWarningTagged(String tag, String string){
        if(isEnabled()) { if(PlatformInfo.isAndroidNative()){
            android.util.Log.w(tag, string);
        } else if(PlatformInfo.isUnity()){
            UnityPlayer.UnitySendMessage("TapsellManager", "debugLog", string);
        } else if(PlatformInfo.isXamarin()) {
            android.util.Log.w(tag, string);
        } else if(PlatformInfo.isCordova()){
            android.util.Log.w(tag, string);
        } else if(PlatformInfo.isB4A()){
            android.util.Log.w(tag, string);
        }}
    }





}
