/*
 * Tests MainActivity's start-up and its handling of a picked head image, reading engine calls from
 * the lines logged under the Unity tag. ChoreographerVSyncTest reuses engineLines to read the same
 * log.
 */
package com.unity3d.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static List<String> engineLines() {
        return Wait.logged("Unity");
    }

    @Test
    public void startsAndSendsMessagesToTheEngine() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After setup the activity is published as the static Instance.
        assertSame(activity, MainActivity.Instance);
        // LogUtil messages reach the engine as SdkCallbackMessage.LogDebug and LogError calls.
        LogUtil.logDebug("hello");
        LogUtil.logError("oops");
        List<String> lines = engineLines();
        assertTrue(lines.contains("UnityPlayer(Activity)"));
        assertTrue(lines.contains("resume()"));
        assertTrue(lines.contains("SdkCallbackMessage.LogDebug(hello)"));
        assertTrue(lines.contains("SdkCallbackMessage.LogError(oops)"));
    }

    @Test
    public void pickedHeadImageIsStoredAndItsPathReported() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Uri picked = Uri.parse("content://media/external/images/7");
        byte[] image = {1, 2, 3, 4};
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));

        // Request code 3 with a canceled result, and then with no data, saves nothing. Only an OK
        // result that carries a content URI writes head_img in the files dir.
        activity.onActivityResult(3, Activity.RESULT_CANCELED, new Intent().setData(picked));
        activity.onActivityResult(3, Activity.RESULT_OK, null);
        File saved = new File(activity.getFilesDir(), "head_img");
        assertFalse(saved.exists());

        activity.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(image, Files.readAllBytes(saved.toPath()));
        // The saved path is reported exactly once, so neither ignored result sent a message.
        assertEquals(1, engineLines().stream()
                .filter(l -> l.equals("SdkCallbackMessage.OnHeadImgSaved(" + saved.getAbsolutePath() + ")")).count());
    }
}
