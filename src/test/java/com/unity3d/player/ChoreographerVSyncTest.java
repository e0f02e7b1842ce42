/*
 * Checks ChoreographerVSync against Robolectric's paused choreographer with a 16 ms frame delay,
 * counting nativeAddVSyncTime lines in the Unity log as delivered frames, across start, pause,
 * resume and stop.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChoreographerVSyncTest {
    private static long frames() {
        return MainActivityTest.engineLines().stream().filter(l -> l.startsWith("nativeAddVSyncTime(")).count();
    }

    /**
     * Moves the main looper on by one 16 ms frame.
     */
    private static void nextFrame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    @Test
    public void feedsFrameTimesAndStopsRepostingWhenPaused() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ChoreographerVSync vsync = new ChoreographerVSync();
        vsync.start(new UnityPlayer(RuntimeEnvironment.getApplication()));

        nextFrame();
        nextFrame();
        assertEquals(2, frames());

        // After pause it stops reposting, so three more frames add only the frame already queued,
        // taking the count from 2 to 3.
        vsync.pause();
        nextFrame(); // the frame already queued is still delivered
        nextFrame();
        nextFrame();
        assertEquals(3, frames());

        vsync.resume();
        nextFrame();
        assertEquals(4, frames());

        // After stop no further frame is counted.
        vsync.stop();
        nextFrame();
        assertEquals(4, frames());
    }
}
