/*
 * Stand-in for the prime31 Unity plug-ins' activity com.prime31.UnityPlayerNativeActivity (outside
 * code, not served): the program's UnityPlayerActivity, unchanged.
 */
package com.prime31;

import com.unity3d.player.UnityPlayerActivity;

public class UnityPlayerNativeActivity extends UnityPlayerActivity
{
}
