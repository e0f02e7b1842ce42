/*
 * Subclass of UnityPlayer whose only change is a kill method that does nothing.
 */
package com.unity3d.player;

import android.content.ContextWrapper;

public class MyUnityPlayer extends UnityPlayer {
    public MyUnityPlayer(ContextWrapper contextWrapper) {
        super(contextWrapper);
    }
    @Override
    protected void kill() {
    }
}
