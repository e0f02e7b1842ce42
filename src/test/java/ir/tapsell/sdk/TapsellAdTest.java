/*
 * Drives the ad flow end to end under Robolectric, using the server, app and host fields and the
 * unity() and await() helpers inherited from TapsellTestBase. The flow covers requesting an ad for
 * a zone, caching or streaming its video, showing it in TapsellAdActivity, and reporting the
 * outcome to the server and to TapsellManager or a Cordova listener. requested() waits for the
 * next NotifyAdAvailable and returns its ad id; shown() starts the ad screen from the host;
 * video() reaches the VideoView in that screen. The tests cover caching, empty zones and lost
 * network, skipping, rotation and reward, the call-to-action page, the leave dialog and the
 * phone-state permission.
 */
package ir.tapsell.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import ir.tapsell.sdk.listener.PermissionDialogFragment;
import ir.tapsell.sdk.model.PlatformInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapsellAdTest extends TapsellTestBase {

    /** What the Unity object TapsellManager got through the given method, newest last. */
    static List<String> sent(String method) {
        // Keeps the text between the first '(' and the line's last character, so
        // "TapsellManager.NotifyError(x)" gives "x"; order follows unity().
        List<String> messages = new ArrayList<>();
        for (String line : unity())
            if (line.startsWith("TapsellManager." + method + "("))
                messages.add(line.substring(line.indexOf('(') + 1, line.length() - 1));
        return messages;
    }

    String requested(String zoneId, boolean cache) throws Exception {
        // Counts the earlier notices first, so the wait and get(before) pick this request's notice
        // and not an older one for the same zone.
        int before = sent("NotifyAdAvailable").size();
        // requestAd only returns whether the request was accepted; the notice arrives later, hence
        // the await.
        assertTrue(TapsellExtraPlatforms.requestAd(host, zoneId, cache));
        await(() -> sent("NotifyAdAvailable").size() > before);
        JSONObject available = new JSONObject(sent("NotifyAdAvailable").get(before));
        assertEquals(zoneId, available.getString("zoneId"));
        return available.getString("adId");
    }

    TapsellAdActivity shown(String adId, boolean showDialogs) {
        TapsellExtraPlatforms.showAd(host, adId, true, false, 0, showDialogs);
        shadowOf(Looper.getMainLooper()).idle();
        // Under Robolectric, starting an activity only records the intent, so the recorded intent
        // is replayed into a real TapsellAdActivity.
        Intent screen = shadowOf(host).getNextStartedActivity();
        assertEquals(TapsellAdActivity.class.getName(), screen.getComponent().getClassName());
        return Robolectric.buildActivity(TapsellAdActivity.class, screen).setup().get();
    }

    static VideoView video(TapsellAdActivity screen) {
        // The VideoView is expected at index 0 inside the content view's first child; the later
        // tests find the skip label, the call-to-action control and the web page beside it at 1, 2
        // and 3.
        return (VideoView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void cachedAdIsDownloadedAndStreamedOneIsNot() throws Exception {
        initialized();
        server.addAd("z1", "com.promoted.game", 30);
        String cached = requested("z1", true);
        // A cached request is expected to store the video as videos/<adId>.mp4 under the app's
        // files directory.
        assertTrue(new File(new File(app.getFilesDir(), "videos"), cached + ".mp4").exists());
        assertTrue(TapsellExtraPlatforms.isAdReadyToShow(host, "z1"));
        // Exactly one authorized request to the caching-strategy path is expected so far.
        assertEquals(1, server.requests("/strategies/caching").stream().filter(r -> r.headers.containsKey("authorization")).count());

        assertEquals(cached, requested("z1", true)); // the zone's ad is kept until shown

        server.addAd("z2", "com.promoted.game", 30);
        String streamed = requested("z2", false);
        // A streamed ad is expected to leave no file, and only one /media/ request is expected
        // across all three requests.
        assertFalse(new File(new File(app.getFilesDir(), "videos"), streamed + ".mp4").exists());
        assertEquals(1, server.requests("/media/").size());
        // Three requests are made but only two authorized suggestion requests are expected, in
        // line with the repeated z1 request reusing its kept ad.
        assertEquals(2, server.requests("/v2/suggestions/").stream().filter(r -> r.headers.containsKey("authorization")).count());
    }

    @Test
    public void emptyZoneAndNoNetworkAreReported() throws Exception {
        initialized();
        TapsellExtraPlatforms.requestAd(host, "empty", true);
        // A zone with no ad added to the server is expected to give NotifyNoAdAvailable, with the
        // zone id as the message.
        await(() -> sent("NotifyNoAdAvailable").contains("empty"));
        assertFalse(TapsellExtraPlatforms.isAdReadyToShow(host, "empty"));

        // With no active network info, the next request is expected to report NotifyNoNetwork for
        // its zone.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TapsellExtraPlatforms.requestAd(host, "z1", true);
        await(() -> sent("NotifyNoNetwork").contains("z1"));

        // A null host activity is rejected with false at once, and exactly one NotifyError is
        // expected.
        assertFalse(TapsellExtraPlatforms.requestAd(null, "z1", true));
        await(() -> sent("NotifyError").size() == 1);
    }

    @Test
    public void skippedAdReportsItsShowAndNoReward() throws Exception {
        initialized();
        server.addAd("z1", "com.promoted.game", 30);
        String adId = requested("z1", true);
        TapsellAdActivity screen = shown(adId, false);
        VideoView video = video(screen);
        ShadowVideoView shadowVideo = shadowOf(video);
        // With a 10 000 ms duration, the skip label must stay hidden at 2000 ms and show by 3000
        // ms; each 600 ms idle lets delayed main-looper work run after the seek.
        shadowVideo.setDuration(10000);
        video.seekTo(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView skip = (TextView) ((ViewGroup) video.getParent()).getChildAt(1);
        assertEquals(View.GONE, skip.getVisibility());
        video.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Skipping is expected to finish the screen and report both completed and rewarded as
        // false.
        skip.performClick();
        assertTrue(screen.isFinishing());

        JSONObject finished = new JSONObject(sent("NotifyAdShowFinished").get(0));
        assertEquals(adId, finished.getString("adId"));
        assertFalse(finished.getBoolean("completed"));
        assertFalse(finished.getBoolean("rewarded"));
        // The status update is awaited, so it may be sent off the test thread; it must carry
        // exactly the newState 1 body and an authorization header.
        await(() -> server.requests(adId + "/status/").stream().anyMatch(r -> r.body.equals("{\"newState\":1}") && r.headers.containsKey("authorization")));
        assertTrue(server.requests("/get-reward").isEmpty());
        // Once shown, the ad no longer counts as ready for its zone.
        assertFalse(TapsellExtraPlatforms.isAdReadyToShow(host, "z1"));
    }

    @Test
    public void landscapeAdTurnedMidShowKeepsPlayingAndIsDoneRewardedAndTheCordovaPageHearsIt() throws Exception {
        initialized();
        // With the platform set to CORDOVA, events are expected to reach the listener below, and
        // its first entry is the ad id from onAdAvailable.
        PlatformInfo.setPlatform(PlatformInfo.CORDOVA);
        List<String> heard = new ArrayList<>();
        TapsellCordova.setCordovaListener(new TapsellCordovaListener() {
            public void onAdShowFinished(String zoneId, String adId, boolean completed, boolean rewarded) { heard.add("finished " + adId + " " + completed + " " + rewarded); }
            public void onAdAvailable(String zoneId, String adId) { heard.add(adId); }
            public void onError(String zoneId, String error) { heard.add("error " + error); }
            public void onNoAdAvailable(String zoneId) { heard.add("none"); }
            public void onNoNetwork(String zoneId) { heard.add("offline"); }
            public void onExpiring(String zoneId, String adId) { heard.add("expiring"); }
        });
        server.addAd("z1", "com.promoted.game", 30);
        TapsellExtraPlatforms.requestAd(host, "z1", true);
        await(() -> heard.size() == 1);
        String adId = heard.get(0);

        // Unlike shown(), this passes 2 instead of 0, and the screen is expected to request
        // landscape orientation.
        TapsellExtraPlatforms.showAd(host, adId, true, false, 2, false);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<TapsellAdActivity> controller = Robolectric.buildActivity(TapsellAdActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        TapsellAdActivity screen = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        Configuration turned = new Configuration(screen.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change must keep the same activity instance, so no new event reaches
        // the listener and the video keeps playing.
        controller.configurationChange(turned);
        assertSame(screen, controller.get());
        assertEquals(1, heard.size());
        ShadowVideoView shadowVideo = shadowOf(video(screen));
        // Completing a 15 000 ms video is expected to report completed and rewarded, 100 percent
        // and 15 done seconds, and a status with newState 3.
        shadowVideo.setDuration(15000);
        shadowVideo.getOnCompletionListener().onCompletion(null);
        controller.destroy();
        assertEquals(List.of(adId, "finished " + adId + " true true"), heard);
        await(() -> server.requests("/get-reward").size() > 0 && server.requests(adId + "/status/").stream().anyMatch(r -> r.body.equals("{\"newState\":3}")));
        // Reads the newest /get-reward body, since the await only proved that at least one exists.
        JSONObject reward = new JSONObject(server.requests("/get-reward").get(server.requests("/get-reward").size() - 1).body);
        JSONObject done = reward.getJSONArray("doneSuggestions").getJSONObject(0);
        assertEquals(adId, done.getString("suggestionId"));
        assertEquals(100, done.getInt("donePercentage"));
        assertEquals(15, done.getInt("doneSeconds"));
    }

    @Test
    public void callToActionPageOpensBrowsableScreensAndTheAdEndsWhenOneReturns() throws Exception {
        initialized();
        server.addAd("z1", "com.promoted.game", 30);
        TapsellAdActivity screen = shown(requested("z1", false), false);
        ViewGroup root = (ViewGroup) video(screen).getParent();
        // Clicking the child at index 2 is expected to show the call-to-action page at index 3.
        root.getChildAt(2).performClick();
        WebView page = (WebView) root.getChildAt(3);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/cta/"));
        // The value after actiontypetoopen gives the action and the one after packagenametoopen
        // gives the package, closed by itsintenthere; the screen is expected to build a browsable
        // intent for that package with only the market URL as its data.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.promoted.game"
                + "actiontypetoopen" + Intent.ACTION_VIEW + "packagenametoopencom.android.vendingitsintenthere");
        ShadowActivity.IntentForResult store = shadowOf(screen).getNextStartedActivityForResult();
        // Request code 29 is expected; a result for it, even RESULT_CANCELED, is expected to
        // finish the ad screen.
        assertEquals(29, store.requestCode);
        assertEquals("com.android.vending", store.intent.getPackage());
        assertEquals("market://details?id=com.promoted.game", store.intent.getDataString());
        assertTrue(store.intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        shadowOf(screen).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingWithDialogsOnAsksFirst() throws Exception {
        initialized();
        server.addAd("z1", "com.promoted.game", 0);
        TapsellAdActivity screen = shown(requested("z1", false), true);
        // With dialogs on, back asks first: the negative button keeps the ad on screen, and the
        // positive one finishes it and reports it not completed.
        screen.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertFalse(new JSONObject(sent("NotifyAdShowFinished").get(0)).getBoolean("completed"));
    }

    @Test
    public void missingPermissionIsAskedForThenTheAdRequested() throws Exception {
        initialized();
        server.addAd("z1", "com.promoted.game", 30);
        // With READ_PHONE_STATE denied, requestAd is expected to ask through a
        // PermissionDialogFragment tagged "PermissionFragment" before any ad is made available.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        TapsellExtraPlatforms.requestAd(host, "z1", false);
        shadowOf(Looper.getMainLooper()).idle();
        PermissionDialogFragment dialog = (PermissionDialogFragment) host.getFragmentManager().findFragmentByTag("PermissionFragment");
        assertNotNull(dialog);

        // A denied result for code 123 is expected to open an alert whose positive button opens
        // the app's details settings.
        dialog.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
        assertTrue(sent("NotifyAdAvailable").isEmpty());

        // Requesting again shows the permission fragment anew, so it is looked up by tag again
        // rather than reused.
        TapsellExtraPlatforms.requestAd(host, "z1", false);
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow grants the permission before the granted result is delivered, and exactly one
        // NotifyAdAvailable is then expected.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        dialog = (PermissionDialogFragment) host.getFragmentManager().findFragmentByTag("PermissionFragment");
        dialog.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> sent("NotifyAdAvailable").size() == 1);
    }
}
