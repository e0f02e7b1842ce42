/*
 * Forwards panorama display commands to a Unity scene object through UnityPlayer.UnitySendMessage,
 * passing each argument as a string. The preview texture size and the SurfaceTexture go through
 * EasyMovieTexture instead. One static listener slot is kept for other code to read back.
 */
package com.CalteLor;

import android.graphics.SurfaceTexture;

import com.EasyMovieTexture.EasyMovieTexture;
import com.unity3d.player.UnityPlayer;

public class PanoSDK {
    /**
     * Mode names for setShowMode; each value matches its constant name and is sent to Unity
     * unchanged.
     */
    public static final String PM_NONE = "PM_NONE";
    public static final String PM_SPHERE = "PM_SPHERE";    // 球形
    public static final String PM_CYLINDER = "PM_CYLINDER";  // 圆柱
    public static final String PM_NAV = "PM_NAV";       // 导航窗
    public static final String PM_2PLANE = "PM_2PLANE";
    public static final String PM_QUARTER = "PM_QUARTER";
    public static final String PM_NAVMIX = "PM_NAVMIX";
    public static final String PM_WIDEANGLE = "PM_WIDEANGLE";// 广角
    public static final String PM_1PLANE = "PM_1PLANE";
    public static final String PM_NAVSPHERE = "PM_NAVSPHERE";
    /**
     * Receiver of every message sent here; Unity delivers a message only if a scene object has
     * exactly this name.
     */
    private static String gameObjectName = "Manager";
    /**
     * Single shared slot: a new listener replaces the old one, null clears it, and it reads null
     * until set.
     */
    private static PanoListener panoListener;

    public static PanoListener getPanoListener() {
        return panoListener;
    }

    public static void setPanoListener(PanoListener listener) {
        panoListener = listener;
    }

    /**
     * Goes straight to EasyMovieTexture rather than through Unity messaging.
     */
    public static void setPreviewTextureSize(int width, int height) {
        EasyMovieTexture.SetVideoSize(width, height);
    }

    public static SurfaceTexture getPreviewTexture() {
        return EasyMovieTexture.getSurfaceTexture();
    }

    public static void startPreview() {
        // UnitySendMessage always takes a string argument, so commands without data send an empty
        // one.
        UnityPlayer.UnitySendMessage(gameObjectName, "StartPreview", "");
    }

    public static void stopPreview() {
        UnityPlayer.UnitySendMessage(gameObjectName, "StopPreview", "");
    }

    public static void setSphereFov(float fov) {
        // The float is sent as its string form, for example 60.5f becomes "60.5".
        UnityPlayer.UnitySendMessage(gameObjectName, "SetSphereFov", String.valueOf(fov));
    }

    public static void setSphereBounce(float bounce) {
        UnityPlayer.UnitySendMessage(gameObjectName, "SetSphereBounce", String.valueOf(bounce));
    }

    public static void setNavWindowSize(float size) {
        UnityPlayer.UnitySendMessage(gameObjectName, "SetNavWindowSize", String.valueOf(size));
    }

    public static void setWideAngleBounce(float bounce) {
        UnityPlayer.UnitySendMessage(gameObjectName, "SetWideAngleBounce", String.valueOf(bounce));
    }

    public static void setWideAngleSpeed(float speed) {
        UnityPlayer.UnitySendMessage(gameObjectName, "SetWideAngleSpeed", String.valueOf(speed));
    }

    /**
     * Expected to be one of the PM_ constants; the string is passed through as given.
     */
    public static void setShowMode(final String mode) {
        UnityPlayer.UnitySendMessage(gameObjectName, "SetShowMode", mode);
    }

    public static void cutSphere(float ratio) {
        UnityPlayer.UnitySendMessage(gameObjectName, "CutSphere", String.valueOf(ratio));
    }

    public static void cutWideAngle(float ratio) {
        UnityPlayer.UnitySendMessage(gameObjectName, "CutWideAngle", String.valueOf(ratio));
    }

    public static void cutCylinder(float ratio) {
        UnityPlayer.UnitySendMessage(gameObjectName, "CutCylinder", String.valueOf(ratio));
    }

    public static void setOrientation(int orientation) {
        UnityPlayer.UnitySendMessage(gameObjectName, "SetOrientation", String.valueOf(orientation));
    }

    public static void setWideAngleWH(int width, int height) {
        // Both values are packed into one string, for example 1920 and 1080 become "1920,1080", so
        // the receiver must split on the comma.
        UnityPlayer.UnitySendMessage(gameObjectName, "SetWideAngleWH", width + "," + height);
    }

    public static void saveTexture(final String serial) {
        UnityPlayer.UnitySendMessage(gameObjectName, "SaveTexture", serial);
    }

    public static void setWideAngleTour(boolean tour) {
        // String.valueOf on a boolean sends "true" or "false".
        UnityPlayer.UnitySendMessage(gameObjectName, "SetWideAngleTour", String.valueOf(tour));
    }

    public static void setTexture(final String path) {
        // The path is forwarded unchanged; it is neither checked nor resolved here.
        UnityPlayer.UnitySendMessage(gameObjectName, "SetTexture", path);
    }

    public static void reload() {
        UnityPlayer.UnitySendMessage(gameObjectName, "Reload", "");
    }
}
