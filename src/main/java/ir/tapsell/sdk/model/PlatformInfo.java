package ir.tapsell.sdk.model;

/**
 * The platform the host app is built with, which decides how results reach it. It is found from
 * the platform's classes in the app, or set by the host with setPlatform.
 */
public class PlatformInfo {

    public static final String ANDROID = "android";
    public static final String UNITY = "unity";
    public static final String CORDOVA = "cordova";
    public static final String XAMARIN = "xamarin";
    public static final String B4A = "b4a";

    private static String platform = detect();

    private static String detect() {
        if (present("org.apache.cordova.CordovaPlugin")) return CORDOVA;
        if (present("mono.MonoPackageManager")) return XAMARIN;
        if (present("anywheresoftware.b4a.BA")) return B4A;
        if (present("com.unity3d.player.UnityPlayer")) return UNITY;
        return ANDROID;
    }

    private static boolean present(String className) {
        try {
            Class.forName(className, false, PlatformInfo.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Declares the platform, one of ANDROID, UNITY, CORDOVA, XAMARIN and B4A.
     */
    public static void setPlatform(String devPlatform) {
        platform = devPlatform;
    }

    public static String getDevPlatform() {
        return platform;
    }

    public static boolean isAndroid() {
        return ANDROID.equals(platform);
    }

    public static boolean isAndroidNative() {
        return isAndroid();
    }

    public static boolean isUnity() {
        return UNITY.equals(platform);
    }

    public static boolean isCordova() {
        return CORDOVA.equals(platform);
    }

    public static boolean isXamarin() {
        return XAMARIN.equals(platform);
    }

    public static boolean isB4A() {
        return B4A.equals(platform);
    }

    public static boolean usesAnalyticsDispatcher() {
        return isXamarin();
    }

    public static boolean usesLogDispatcher() {
        return isB4A();
    }
}
