/*
 * Stand-in for the Android Native Unity plug-in's activity com.androidnative.AndroidNativeBridge
 * (outside code, not served): the program's UnityPlayerActivity, unchanged.
 */
package com.androidnative;

import com.unity3d.player.UnityPlayerActivity;

public class AndroidNativeBridge extends UnityPlayerActivity
{
}
