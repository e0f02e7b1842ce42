/*
 * Feeds permission results to PermissionDispatcher and PermissionCache the way the engine would.
 * It records which of the three IPermissionRequestCallbacks methods fire for the camera and the
 * microphone. The rationale answers set on the package-manager shadow decide between a plain
 * denial and the don't-ask-again callback. The cache tests also show one request's answers shaping
 * the next. Every request must leave the fragment manager without the fragment.
 */
package com.unity3d.player.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.unity3d.player.IPermissionRequestCallbacks;
import com.unity3d.player.UnityPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionDispatcherTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String MIC = Manifest.permission.RECORD_AUDIO;
    private static final String[] BOTH = {CAMERA, MIC};
    /**
     * Shared by all requests in a test; request() copies it out and then clears it, so each
     * assertion sees only one request's calls.
     */
    private final List<String> heard = new ArrayList<>();
    private final IPermissionRequestCallbacks callbacks = new IPermissionRequestCallbacks() {
        public void onPermissionGranted(String permission) { heard.add("granted " + permission); }
        public void onPermissionDenied(String permission) { heard.add("denied " + permission); }
        public void onPermissionDeniedAndDontAskAgain(String permission) { heard.add("never " + permission); }
    };

    /** Does the engine's part: adds the dispatcher with its permission names, then answers the request. */
    private List<String> request(Activity activity, PermissionDispatcher dispatcher, int... results) {
        Bundle args = new Bundle();
        args.putStringArray("PermissionNames", BOTH);
        dispatcher.setArguments(args);
        // commitNow attaches the fragment synchronously and with no container view, so the result
        // below reaches an attached fragment.
        activity.getFragmentManager().beginTransaction().add(dispatcher, "permissions").commitNow();
        // Results follow BOTH's order, with 0 for PERMISSION_GRANTED and -1 for PERMISSION_DENIED;
        // with no results an empty names array is sent, as for an interrupted request.
        dispatcher.onRequestPermissionsResult(PermissionDispatcher.REQUEST_CODE, results.length == 0 ? new String[0] : BOTH, results);
        // Runs work queued on the main looper before the fragment's removal is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("permissions"));
        List<String> result = new ArrayList<>(heard);
        heard.clear();
        return result;
    }

    @Test
    public void reportsGrantedDeniedAndInterruptedRequests() {
        Activity activity = Robolectric.buildActivity(UnityPreviewActivity.class).setup().get();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MIC, true);
        // CAMERA with 0 is granted; MIC with -1 is a plain denial while its rationale is shown.
        assertEquals(List.of("granted " + CAMERA, "denied " + MIC), request(activity, new PermissionDispatcher(callbacks), 0, -1));
        // From SDK 30 a missing rationale no longer tells "don't ask again" apart.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MIC, false);
        // With no rationale, both -1 answers are still expected as plain denials, as the comment
        // above says.
        assertEquals(List.of("denied " + CAMERA, "denied " + MIC), request(activity, new PermissionDispatcher(callbacks), -1, -1));
        // An interrupted request, with no names and no results, is expected to report every
        // requested permission as denied.
        assertEquals(List.of("denied " + CAMERA, "denied " + MIC), request(activity, new PermissionDispatcher(callbacks)));
    }

    @Test
    public void cacheTellsDontAskAgainOnceDeniedBefore() {
        Activity activity = Robolectric.buildActivity(UnityPreviewActivity.class).setup().get();
        // On the first request the CAMERA denial is expected plain, with no rationale shown.
        assertEquals(List.of("denied " + CAMERA, "granted " + MIC), request(activity, new PermissionCache(callbacks), -1, 0));
        // CAMERA, denied on the previous request and again now with no rationale, is expected as
        // don't-ask-again; MIC, granted before, is a plain denial. Each request uses a new
        // PermissionCache, so what it remembers outlives the instance.
        assertEquals(List.of("never " + CAMERA, "denied " + MIC), request(activity, new PermissionCache(callbacks), -1, -1));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        // Once a rationale shows for CAMERA, its denial is expected plain again despite the
        // earlier denials.
        assertEquals(List.of("denied " + CAMERA, "granted " + MIC), request(activity, new PermissionCache(callbacks), -1, 0));
    }
}
