/*
 * Exercises UnityPlayerNativeActivityPico under Robolectric by driving its lifecycle and reading
 * what it and its helpers log under tags such as Unity, Pvr_UnitySDK, AvrAPI, PvrManager and
 * UnityPlayerNativeActivityPico. Device state comes in three ways: text written to the file named
 * by GETPROP_FILE, the pvr.config.33 system property, and Robolectric shadows for displays,
 * settings and running services. Static fields on the activity hold the loading overlay and flags
 * between calls. Each test therefore starts by resetting them and ends by clearing the property
 * and deleting the file. The tests cover lifecycle and key forwarding, VR mode, the loading
 * overlay, the presentation, brightness, FrameAnimation and AvrAPI.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.aw.vrsdk.VrListener;
import com.brilerel.vrlib.PicovrSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityPicoTest {
    /**
     * Resolved when the class loads; new File(null) throws NullPointerException, so GETPROP_FILE
     * must be set for any test here to run.
     */
    private static final File PROPS = new File(System.getenv("GETPROP_FILE"));

    /**
     * Returns only the message text logged under tag, in logging order, so assertions can match
     * whole lines or compare their sequence.
     */
    private static List<String> lines(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static void deviceProps(String props) throws Exception {
        // Replaces the whole file with the given text; clearSettings deletes it after each test.
        Files.write(PROPS.toPath(), props.getBytes());
    }

    /**
     * Advances the main looper's clock by millis and runs everything due by then, so delayed posts
     * fire without real waiting; idle(0) runs only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Static fields outlive a single test, so they are reset here; without this, one test's
     * overlay or shouldFinish value would leak into the next.
     */
    @Before
    public void freshDevice() {
        UnityPlayerNativeActivityPico.loadingAnimation = null;
        UnityPlayerNativeActivityPico.activitypico = null;
        UnityPlayerNativeActivityPico.shouldFinish = true;
    }

    @After
    public void clearSettings() {
        // The property is JVM-wide, and leaving it set would carry the VR-mode path into later
        // tests.
        System.clearProperty("pvr.config.33");
        PROPS.delete();
    }

    /**
     * setup() runs create, start and resume, so the CPU level and the player view are already in
     * place when the first assertions run.
     */
    @Test
    public void forwardsLifecycleKeysAndPaymentToThePlayer() throws Exception {
        ActivityController<UnityPlayerNativeActivityPico> controller =
                Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup();
        UnityPlayerNativeActivityPico activity = controller.get();
        assertTrue(lines("Pvr_UnitySDK").contains("setCpuLevel(9999)"));
        assertSame(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

        controller.pause().resume();
        activity.onWindowFocusChanged(true);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // Key code 1001 is expected to reach the player as an ACTION_DOWN event carrying
        // KEYCODE_BUTTON_A.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 1001));
        Intent paid = new Intent().putExtra("user_token", "t0k").putExtra("scope", "pay");
        // 32973 is only echoed back: the test expects it, the result code and both extras in the
        // JSON passed to PicoPayment.ActivityForResultCallback.
        activity.onActivityResult(32973, Activity.RESULT_OK, paid);
        // Tearing down is expected to log quit(), kill() and setCpuLevel(0).
        controller.pause().stop().destroy();

        List<String> engine = lines("Unity");
        // The player's constructor must be the very first engine line, before any lifecycle call
        // reaches it.
        assertEquals("UnityPlayer(Activity)", engine.get(0));
        // configurationChanged(2) carries the orientation, because
        // Configuration.ORIENTATION_LANDSCAPE is 2.
        assertTrue(engine.containsAll(List.of("pause()", "resume()", "windowFocusChanged(true)", "configurationChanged(2)", "quit()", "kill()")));
        assertTrue(engine.stream().anyMatch(l -> l.startsWith("injectEvent(KeyEvent { action=ACTION_DOWN, keyCode=" + KeyEvent.KEYCODE_BUTTON_A + ",")));
        assertTrue(lines("Pvr_UnitySDK").contains("setCpuLevel(0)"));
        String payment = engine.stream().filter(l -> l.startsWith("PicoPayment.ActivityForResultCallback(")).findFirst().get();
        // The JSON is the text between the first '(' and the line's last character, which is the
        // closing ')'.
        JSONObject result = new JSONObject(payment.substring(payment.indexOf('(') + 1, payment.length() - 1));
        assertEquals(32973, result.getInt("requestCode"));
        assertEquals(Activity.RESULT_OK, result.getInt("resultCode"));
        assertEquals("t0k", result.getString("user_token"));
        assertEquals("pay", result.getString("scope"));
    }

    @Test
    public void config33RunsVrModeAndEnablesTheDeviceAfterTheOverlay() {
        // Set before the activity is built, so its creation already sees config 33 as 1.
        System.setProperty("pvr.config.33", "1");
        ActivityController<UnityPlayerNativeActivityPico> controller =
                Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup();
        UnityPlayerNativeActivityPico activity = controller.get();
        FrameAnimation overlay = UnityPlayerNativeActivityPico.loadingAnimation;
        assertNotNull(overlay);
        assertTrue(lines("Pvr_UnitySDK").contains("nativeInitPortalSdk(66560)"));
        // The activity is expected to have written its VrListener component into
        // enabled_vr_listeners before VR mode is switched on.
        assertEquals("com.unity3d.player/com.aw.vrsdk.VrListener",
                Settings.Secure.getString(activity.getContentResolver(), "enabled_vr_listeners"));
        assertTrue(lines("AvrAPI").contains("setVrMode success:true"));
        // While the loading overlay is up, the device must not be enabled yet.
        assertFalse(lines("Pvr_UnitySDK").contains("nativeEnableDevice()"));

        // After about six seconds of simulated time the overlay is expected hidden and its static
        // reference cleared, with head tracking started before the device is enabled.
        idle(6001);
        assertNull(UnityPlayerNativeActivityPico.loadingAnimation);
        assertEquals(View.GONE, overlay.getVisibility());
        // The filter keeps only the nativeaw and nativeEnable lines, so the order of exactly these
        // two calls can be compared.
        assertEquals(List.of("nativeawStartHeadTracker()", "nativeEnableDevice()"),
                lines("Pvr_UnitySDK").stream().filter(l -> l.startsWith("nativeaw") || l.startsWith("nativeEnable")).collect(Collectors.toList()));

        controller.pause();
        assertTrue(lines("Pvr_UnitySDK").containsAll(List.of("nativeawStopHeadTracker()", "nativeDisableDevice()")));
        assertTrue(lines("AvrAPI").contains("setVrMode success:false"));
        // Exactly two resume() lines are expected, although setup() resumed the activity only
        // once.
        assertEquals(2, lines("Unity").stream().filter("resume()"::equals).count());
    }

    @Test
    public void loadingOverlayShowsFramesAndMessagesRemoveAndShowIt() throws Exception {
        // The property file turns the overlay on; the LoadingRes paths are relative, so they are
        // created under the working directory.
        deviceProps("persist.pvr.loadanim=1\n");
        File res = new File("system/media/LoadingRes");
        new File(res, "img").mkdirs();
        // A width of 200 and a height of 100 scaled by 1.5 give the "300   150" that
        // calculateParams is expected to log.
        Files.write(new File(res, "config.txt").toPath(), "width=200\nheight=100\nscale=1.5\n".getBytes());
        File frame = new File(res, "img/loading_animation_01.png");
        // A one-byte file is enough, because the test checks only that its path is logged, not
        // that it decodes.
        Files.write(frame.toPath(), new byte[]{0});

        UnityPlayerNativeActivityPico activity = Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup().get();
        FrameAnimation overlay = UnityPlayerNativeActivityPico.loadingAnimation;
        assertNotNull(overlay);
        assertTrue(lines("UnityPlayerNativeActivityPico").contains("file path is " + frame.getAbsolutePath()));
        assertTrue(lines("UnityPlayerNativeActivityPico").contains("calculateParams Text config 300   150"));
        String title = activity.getWindow().getAttributes().getTitle().toString();
        // The window title is read back because the setSystemFeatures lines carry it, plain or
        // prefixed with "SurfaceView--".
        assertTrue(lines("PvrManager").contains("setSystemFeatures(2,0," + title + ",loading)"));

        overlay.setVisibility(View.INVISIBLE);
        // Message 2 is expected to make the hidden overlay visible again; idle(0) delivers it.
        UnityPlayerNativeActivityPico.mhandler.sendEmptyMessage(2);
        idle(0);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Message 1 is expected to hide the overlay, drop the static reference, clear shouldFinish
        // and log three further setSystemFeatures calls.
        UnityPlayerNativeActivityPico.mhandler.sendEmptyMessage(1);
        idle(0);
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(UnityPlayerNativeActivityPico.loadingAnimation);
        assertFalse(UnityPlayerNativeActivityPico.shouldFinish);
        assertTrue(lines("PvrManager").containsAll(List.of("setSystemFeatures(0,1," + title + ")",
                "setSystemFeatures(1,0,SurfaceView--" + title + ")", "setSystemFeatures(0,1,SurfaceView--" + title + ")")));

        // Sent again after loadingAnimation became null; the test passes only if handling it then
        // doesn't throw.
        UnityPlayerNativeActivityPico.mhandler.sendEmptyMessage(2);
        idle(0);
    }

    @Test
    public void presentationShowsOnTheSecondScreen() throws Exception {
        // The property, an external display and overlay permission together are expected to make
        // the activity create mPresentationView.
        deviceProps("persist.pvr.wfd.enable=1\n");
        ShadowDisplayManager.addDisplay("w800dp-h600dp", 2); // an external display, which takes presentations
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<UnityPlayerNativeActivityPico> controller =
                Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup();
        assertNotNull(controller.get().mPresentationView);
        // The presentation is expected to be released on pause and built again on resume.
        controller.pause();
        assertNull(controller.get().mPresentationView);
        controller.resume();
        assertNotNull(controller.get().mPresentationView);
    }

    @Test
    public void brightnessAndServiceHelpers() {
        UnityPlayerNativeActivityPico activity = Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup().get();
        // A level of 255 is expected to give the window a brightness of 1.0, within 0.001.
        UnityPlayerNativeActivityPico.setBrightness(activity, 255);
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        UnityPlayerNativeActivityPico.startAutoBrightness(activity);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        UnityPlayerNativeActivityPico.stopAutoBrightness(activity);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));

        // With no running services shadowed the check is false; once the shadow lists a service
        // with that package and class, it becomes true.
        assertFalse(activity.isHbServiceExisted(activity));
        ActivityManager.RunningServiceInfo hb = new ActivityManager.RunningServiceInfo();
        hb.service = new ComponentName("com.picovr.hummingbirdsvc", "com.picovr.picovrlib.hummingbird.HummingBirdControllerService");
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(hb));
        assertTrue(activity.isHbServiceExisted(activity));
    }

    @Test
    public void frameAnimationTellsStartAndStopAndEndsWarmUp() throws Exception {
        UnityPlayerNativeActivityPico activity = Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup().get();
        StringBuilder heard = new StringBuilder();
        FrameAnimation animation = new FrameAnimation(activity);
        animation.setOnFrameFinisedListener(new FrameAnimation.OnFrameFinishedListener() {
            public void onStart() { heard.append("start "); }
            public void onStop() { heard.append("stop"); }
        });
        // A path that doesn't exist: the test depends only on the start and stop callbacks and on
        // shouldFinish, not on decoded frames.
        animation.setmBitmapResourcePath(new java.util.ArrayList<>(List.of("missing.png")));
        animation.setGapTime(1);
        animation.start();
        // The animation reports from outside the test thread, so the test polls for up to 200 × 10
        // ms = 2 s until shouldFinish, which freshDevice set to true, turns false.
        for (int i = 0; i < 200 && UnityPlayerNativeActivityPico.shouldFinish; i++) Thread.sleep(10);
        assertFalse(UnityPlayerNativeActivityPico.shouldFinish);
        animation.stop();
        for (int i = 0; i < 200 && heard.indexOf("stop") < 0; i++) Thread.sleep(10);
        // Exactly one onStart and one onStop are expected, in that order.
        assertEquals("start stop", heard.toString());
    }

    @Test
    public void avrApiRegistersTheListenerOnceAndRecordsTheVrThread() {
        Activity activity = Robolectric.buildActivity(UnityPreviewActivity.class).setup().get();
        // Seeds an existing entry so the test can check that the component is appended after ':'
        // rather than replacing what is there.
        Settings.Secure.putString(activity.getContentResolver(), "enabled_vr_listeners", "a/b");
        assertTrue(AvrAPI.initAtw(activity, 0));
        // A second call must still return true and must not append the component again.
        assertTrue(AvrAPI.initAtw(activity, 0));
        assertEquals("a/b:com.unity3d.player/com.aw.vrsdk.VrListener",
                Settings.Secure.getString(activity.getContentResolver(), "enabled_vr_listeners"));

        AvrAPI.setVrThread();
        // The recorded id is expected to be the calling thread's, which here is the test thread.
        assertEquals(Process.myTid(), AvrAPI.vrThreadId);

        // The listener is expected to log the flattened name of the component it is given.
        Robolectric.buildService(VrListener.class).create().get()
                .onCurrentVrActivityChanged(new ComponentName("com.game", "com.game.Main"));
        assertTrue(lines("AvrAPI").contains("onCurrentVrActivityChanged:com.game/com.game.Main"));

        // GetIntConfig(33) is expected to read this system property; clearSettings removes it
        // afterwards.
        System.setProperty("pvr.config.33", "1");
        assertEquals(1, PicovrSDK.GetIntConfig(33));
    }
}
