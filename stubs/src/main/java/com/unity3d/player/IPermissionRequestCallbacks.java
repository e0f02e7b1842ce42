/*
 * Stand-in for the Unity engine's interface com.unity3d.player.IPermissionRequestCallbacks, which
 * a Unity script implements (as an AndroidJavaProxy) to hear the result of a permission request.
 */
package com.unity3d.player;

public interface IPermissionRequestCallbacks
{
    void onPermissionGranted(String permission);

    void onPermissionDenied(String permission);

    void onPermissionDeniedAndDontAskAgain(String permission);
}
