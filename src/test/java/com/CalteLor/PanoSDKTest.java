/*
 * Checks PanoSDK's static bridge through the log lines it writes. Calls to the scene manager
 * appear in order under the "Unity" tag, preview texture sizes appear under "EasyMovieTexture",
 * and PanoPlayer.quit logs quit() without kill().
 */
package com.CalteLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PanoSDKTest {
    /**
     * Collects the messages logged under one tag, in the order they were logged, so tests can
     * compare exact call sequences.
     */
    private static List<String> lines(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void scriptCallsReachTheManagerObject() {
        PanoSDK.setSphereFov(90f);
        PanoSDK.setWideAngleWH(1920, 1080);
        PanoSDK.setShowMode(PanoSDK.PM_SPHERE);
        PanoSDK.startPreview();
        // The expected list is exact, so any other line logged under "Unity" during this test
        // makes it fail.
        assertEquals(List.of("Manager.SetSphereFov(90.0)", "Manager.SetWideAngleWH(1920,1080)",
                "Manager.SetShowMode(PM_SPHERE)", "Manager.StartPreview()"), lines("Unity"));
    }

    @Test
    public void previewTextureTakesTheLastSize() {
        PanoSDK.setPreviewTextureSize(1280, 720);
        assertNotNull(PanoSDK.getPreviewTexture());
        PanoSDK.setPreviewTextureSize(640, 480);
        // Repeated calls return the same texture object, while the last logged line reports the
        // newest size: 640x480 after 1280x720.
        assertSame(PanoSDK.getPreviewTexture(), PanoSDK.getPreviewTexture());
        assertEquals("getSurfaceTexture() 640x480", lines("EasyMovieTexture").get(lines("EasyMovieTexture").size() - 1));
    }

    @Test
    public void quitDoesNotKill() {
        new PanoPlayer(RuntimeEnvironment.getApplication()).quit();
        assertTrue(lines("Unity").contains("quit()"));
        assertFalse(lines("Unity").contains("kill()"));
    }
}
