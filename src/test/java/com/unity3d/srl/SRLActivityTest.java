/*
 * Checks that SRLActivity starts under Robolectric without libMGD.so, logging that under the [MGD]
 * tag, and still makes a UnityPlayer the first child of its content view.
 */
package com.unity3d.srl;

import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SRLActivityTest {
    @Test
    public void startsWithoutTheMgdLibrary() {
        SRLActivity activity = Robolectric.buildActivity(SRLActivity.class).setup().get();
        assertTrue(ShadowLog.getLogsForTag("[MGD]").stream().anyMatch(l -> l.msg.equals("libMGD.so not loaded.")));
        assertTrue(activity.findViewById(android.R.id.content) instanceof android.view.ViewGroup);
        // Only the first child is checked, so the player must be added before any other content
        // view.
        assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
    }
}
