/*
 * Stand-in for the Unity engine's log helper, com.unity3d.player.UnityLog: writes the line to
 * android.util.Log under the tag "Unity".
 */
package com.unity3d.player;

final class UnityLog
{
    static void Log(int priority, String message)
    {
        android.util.Log.println(priority, "Unity", message);
    }
}
