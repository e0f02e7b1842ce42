/*
 * Runs UnityPlayer$11 and UnityPlayer$9 directly on the test thread, against a player built from
 * the application context, and compares the engine lines that MainActivityTest.engineLines()
 * returns afterwards.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerRunnablesTest {
    @Test
    public void softInputRunnableSetsTextOrCancelsThenCloses() {
        UnityPlayer player = new UnityPlayer(RuntimeEnvironment.getApplication());
        // With false and "abc", the text is expected to be set and input then reported closed,
        // right after the constructor's line.
        new UnityPlayer$11(player, false, "abc", 1).run();
        assertEquals(List.of("UnityPlayer(Context)", "nativeSetInputString(abc)", "nativeSoftInputClosed()"),
                MainActivityTest.engineLines());

        // Clears the log so that only lines from the next two runs are compared.
        ShadowLog.clear();
        // With true the text is ignored and a cancel is expected; with false and a null text
        // nothing is expected at all, since the list holds only the one cancel line.
        new UnityPlayer$11(player, true, "ignored", 0).run();
        new UnityPlayer$11(player, false, null, 0).run();
        assertEquals(List.of("nativeSoftInputCanceled()"), MainActivityTest.engineLines());
    }

    @Test
    public void runnableIsHandedToThePlayer() {
        UnityPlayer player = new UnityPlayer(RuntimeEnvironment.getApplication());
        AtomicBoolean ran = new AtomicBoolean();
        // The Runnable is expected to have run by the time run() returns, with runOnUiThread()
        // logged.
        new UnityPlayer$9(player, () -> ran.set(true)).run();
        assertTrue(ran.get());
        assertTrue(MainActivityTest.engineLines().contains("runOnUiThread()"));
    }
}
