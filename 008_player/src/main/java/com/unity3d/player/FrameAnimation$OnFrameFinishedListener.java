package com.unity3d.player;

/**
 * Told when FrameAnimation's draw loop starts and when it ends.
 */
public interface FrameAnimation$OnFrameFinishedListener {
    void onStart();

    void onStop();
}
