/*
 * Checks, under Robolectric, that a permission fragment given a CAMERA name in its arguments
 * ignores a result with request code 1, then, for code 15881, runs its callback once and leaves
 * the fragment manager.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentTest {
    @Test
    @SuppressWarnings("deprecation")
    public void runsItsCallbackOnlyForItsOwnRequest() {
        Activity activity = Robolectric.buildActivity(UnityPreviewActivity.class).setup().get();
        AtomicInteger calls = new AtomicInteger();
        // The callback only counts its calls, so the assertions can tell whether the fragment ran
        // it and how often.
        g fragment = new g(calls::incrementAndGet);
        Bundle args = new Bundle();
        String[] names = {Manifest.permission.CAMERA};
        args.putStringArray("PermissionNames", names);
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously under container id 0 and tag "perm", so
        // the lookup right after it can already find it.
        activity.getFragmentManager().beginTransaction().add(0, fragment, "perm").commitNow();
        assertSame(fragment, activity.getFragmentManager().findFragmentByTag("perm"));

        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // Code 1 is expected to be ignored: the count must stay at 0 even though the names and
        // grant results are valid.
        fragment.onRequestPermissionsResult(1, names, granted);
        assertEquals(0, calls.get());
        fragment.onRequestPermissionsResult(15881, names, granted);
        // Runs any fragment transaction committed asynchronously, so the tag lookup below sees the
        // fragment's removal.
        activity.getFragmentManager().executePendingTransactions();
        assertEquals(1, calls.get());
        assertNull(activity.getFragmentManager().findFragmentByTag("perm"));
    }
}
