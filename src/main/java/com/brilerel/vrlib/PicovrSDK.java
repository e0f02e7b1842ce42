/*
 * Exposes static native calls from the Pvr_UnitySDK library. The three capitalized methods forward
 * directly to their lowercase native counterparts, adding no checks or logic of their own.
 */
package com.brilerel.vrlib;

public class PicovrSDK
{
    static
    {
        // Runs once when the class is first initialized, so the natives are bound before any of
        // them can be called; a missing library makes class initialization throw
        // UnsatisfiedLinkError.
        System.loadLibrary("Pvr_UnitySDK");
    }

    public static native void changeHeadwear(int flg);
    public static native void setPupillaryPoint(boolean pupillaryPointExists);
    public static native int getIntConfig(int configItem);
    public static native float getFloatConfig(int configItem);
    public static native void setCpuLevel(int cpulevel);
    public static native String[] gethmdVersioninfo();
    public static native void setSingleBuffer(int flag);


    public static int GetIntConfig(int configItem)
    {
        return getIntConfig(configItem);
    }

    public static float GetFloatConfig(int configItem)
    {
        return getFloatConfig(configItem);
    }

    public static void SetCpuLevel( int cpulevel )
    {
        setCpuLevel(cpulevel);
    }

}
