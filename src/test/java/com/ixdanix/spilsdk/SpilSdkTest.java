/*
 * Robolectric tests that drive the SDK through its Unity host activities and a local game server.
 * They check which events the server receives and which calls the Unity log records. Each test
 * starts from the cleared singleton and new server that the base class provides, and most launch
 * SpilUnityActivity through started(). Sending happens off the test thread, so the tests poll with
 * Wait.until before reading. received() finds the first server event with a given name, and
 * unity() reads the calls logged for the engine, so an assertion can check either side of the SDK.
 */
package com.ixdanix.spilsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.social.SpilSocialActivity;
import com.ixdanix.spilsdk.web.WebViewActivity;

import org.acra.ACRA;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class SpilSdkTest extends SpilTestBase {
    /**
     * Lines logged under the Unity tag, such as SpilSDK.OnResponseReceived(...) or
     * SpilSDK.PermissionGranted(...), which the tests match or parse.
     */
    static List<String> unity() {
        return Wait.logged("Unity");
    }

    @Test
    public void hostActivityReportsInstallSessionsHeartbeatsAndUpdate() throws Exception {
        // Set before the activity starts so that the config request made at launch returns levels
        // 12, which getConfigValue is polled for below.
        server.setConfig("{\"levels\":\"12\"}");
        ActivityController<SpilUnityActivity> controller = started();
        Wait.until(() -> server.eventNames().contains("install"));
        Wait.until(() -> "12".equals(controller.get().getConfigValue("levels")));

        // The test moves the paused main looper sixty seconds forward and relies on that to
        // produce a heartBeat event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Wait.until(() -> server.eventNames().contains("heartBeat"));
        controller.pause();
        Wait.until(() -> server.eventNames().contains("sessionStop"));
        JSONObject start = received("sessionStart").getJSONObject("data");
        // The heartbeat must carry the same sessionId as sessionStart, so both belong to one
        // session.
        assertEquals(start.getString("sessionId"), received("heartBeat").getJSONObject("data").getString("sessionId"));
        controller.stop().destroy();

        // Clearing the singleton and raising versionCode to 2 acts like a new process after an app
        // update, and the next start is expected to report an update event.
        ReflectionHelpers.setStaticField(SpilSdkBase.class, "mInstance", null);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        started();
        Wait.until(() -> server.eventNames().contains("update"));
    }

    @Test
    public void notificationLaunchReportsOpenedRewardsUnityAndOpensTheStore() throws Exception {
        // The extras act like a tapped notification: an id, reward data of gold 50, and a
        // destination package that should open in the store.
        Intent launch = new Intent(app, SpilUnityActivity.class).putExtra("uniqueNotificationID", "n-7")
                .putExtra("notificationData", "{\"gold\":\"50\"}").putExtra("destination", "com.other.game");
        SpilUnityActivity activity = Robolectric.buildActivity(SpilUnityActivity.class, launch).setup().get();
        Wait.until(() -> received("notificationOpened") != null);
        assertEquals("n-7", received("notificationOpened").getJSONObject("customData").getString("uniqueNotificationId"));
        // Strips the SpilSDK.OnResponseReceived( prefix and the trailing ) to get the JSON passed
        // to Unity, and findFirst().get() fails the test if no such line was logged.
        JSONObject reward = new JSONObject(unity().stream().filter(l -> l.startsWith("SpilSDK.OnResponseReceived(")).findFirst().get()
                .replaceFirst("^SpilSDK.OnResponseReceived\\(", "").replaceFirst("\\)$", ""));
        assertEquals("notificationReward", reward.getString("type"));
        assertEquals("50", reward.getJSONObject("data").getJSONObject("eventData").getString("reward"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.other.game"), store.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void primeVariantAsksForPermissionsAndTellsUnity() throws Exception {
        SpilUnityActivityWithPrime activity = Robolectric.buildActivity(SpilUnityActivityWithPrime.class).setup().get();
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Answers the last permission request with READ_EXTERNAL_STORAGE denied and every other
        // permission granted, then checks that Unity heard each outcome by permission name.
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++)
            results[i] = asked[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(requestCode, asked, results);
        List<String> lines = unity();
        assertTrue(lines.contains("SpilSDK.PermissionGranted(android.permission.WRITE_EXTERNAL_STORAGE)"));
        assertTrue(lines.contains("SpilSDK.PermissionDenied(android.permission.READ_EXTERNAL_STORAGE)"));
        assertTrue(lines.contains("SpilSDK.PermissionGranted(android.permission.INTERNET)"));
    }

    @Test
    public void anVariantStartsEvenWhenTheSdkWasFirstMadeForTheApplication() throws Exception {
        SpilSdk.getInstance(app); // as a push or a crash report before any activity does
        // The AN variant must still send requestConfig, install and sessionStart even though the
        // singleton was already built from the Application.
        Robolectric.buildActivity(SpilUnityActivityWithAN.class).setup();
        Wait.until(() -> server.eventNames().containsAll(List.of("requestConfig", "install", "sessionStart")));
    }

    @Test
    public void trackedEventCarriesDeviceFieldsAndItsReplyReachesUnity() throws Exception {
        SpilUnityActivity activity = started().get();
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "3");
        activity.trackEvent("levelComplete", params);
        // The reply to the tracked event reaches Unity as a line that contains its name, and
        // waiting for that line also means the server already holds the event that received()
        // reads.
        Wait.until(() -> unity().stream().anyMatch(l -> l.contains("\"name\":\"levelComplete\"")));
        JSONObject sent = received("levelComplete");
        assertEquals("3", sent.getJSONObject("customData").getString("level"));
        JSONObject data = sent.getJSONObject("data");
        // Besides the custom level parameter, the data block must carry the SDK uid, the package
        // name, app version 1.0, the OS name and a session id.
        assertEquals(activity.getSpilUID(), data.getString("uid"));
        assertEquals(app.getPackageName(), data.getString("packageName"));
        assertEquals("1.0", data.getString("appVersion"));
        assertEquals("Android", data.getString("os"));
        assertNotNull(data.getString("sessionId"));
    }

    @Test
    public void unansweredEventIsHeldThenSentLater() throws Exception {
        SpilUnityActivity activity = started().get();
        // The server holds back its reply to levelFailed, so the send cannot complete.
        server.leaveUnanswered("levelFailed");
        List<ResponseEvent> heard = new ArrayList<>();
        Event event = new Event();
        event.setName("levelFailed");
        SpilSdk.getInstance(activity).trackEvent(event, heard::add);
        // The real sleep lets the background send begin before the looper moves ten seconds on,
        // and by then the callback is expected to have been told the event was queued.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("queued", heard.get(0).getType());
        // Once the server answers, the event must arrive flagged queued: true, which shows the
        // held copy was sent later.
        server.answer("levelFailed");
        Wait.until(() -> received("levelFailed") != null);
        assertTrue(received("levelFailed").getBoolean("queued"));
    }

    @Test
    public void configFallsBackToTheBundledDefaultUntilTheServerAnswers() throws Exception {
        SpilSdk sdk = SpilSdk.getInstance(app);
        // Before any server reply, values come from the bundled default config: chartBoostAppId is
        // present and levels is not.
        assertEquals("backend-game-chartboost-app", sdk.getConfigValue("chartBoostAppId"));
        assertNull(sdk.getConfigValue("levels"));
        server.setConfig("{\"levels\":\"20\",\"bonus\":\"x2\"}");
        sdk.requestConfig();
        Wait.until(() -> "20".equals(sdk.getConfigValue("levels")));
        // getConfigAll must equal the server JSON after JSONObject reparses it, so the expected
        // text uses that class's formatting.
        assertEquals(new JSONObject("{\"levels\":\"20\",\"bonus\":\"x2\"}").toString(), sdk.getConfigAll());
    }

    @Test
    public void packagesAndPromotionsAreKeptFromTheReply() throws Exception {
        SpilSdk sdk = SpilSdk.getInstance(app);
        // Null before the first reply, so the wait below ends only when the packages reply has
        // been stored.
        assertNull(sdk.getAllPackages());
        server.setPackages("{\"packages\":[{\"packageId\":\"p1\",\"discount\":\"10\"}],\"promotions\":[{\"packageId\":\"p1\",\"label\":\"sale\"}]}");
        sdk.requestPackages();
        Wait.until(() -> sdk.getAllPackages() != null);
        // Packages and promotions are looked up by packageId, and an unknown id such as p2 gives
        // null.
        assertEquals("10", new JSONObject(sdk.getPackage("p1")).getString("discount"));
        assertEquals("sale", new JSONObject(sdk.getPromotion("p1")).getString("label"));
        assertNull(sdk.getPackage("p2"));
    }

    @Test
    public void overlayOpensAndItsCloseIsTracked() throws Exception {
        SpilUnityActivity activity = started().get();
        // The server answers openShop with an overlay show action. Its url must reach
        // WebViewActivity as the webViewUrl extra, together with an actionListener extra.
        server.reply("openShop", "overlay", "show", "{\"url\":\"http://127.0.0.1/shop.html\"}");
        activity.trackEvent("openShop", null);
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent overlay = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), overlay.getComponent().getClassName());
        assertEquals("http://127.0.0.1/shop.html", overlay.getStringExtra("webViewUrl"));
        assertNotNull(overlay.getStringExtra("actionListener"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, overlay).setup().get();
        // Closing with a JSON string finishes the web activity once the main looper runs, and the
        // closing data must reach the server as an overlay event.
        web.close("{\"bought\":\"sword\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
        Wait.until(() -> received("overlay") != null);
        assertEquals("sword", received("overlay").getJSONObject("data").getString("bought"));
    }

    @Test
    public void socialInteractionOpensTheSocialScreen() {
        // The social call starts SpilSocialActivity right away, so no wait is needed, and the
        // network name and action travel as extras.
        SpilSdk.getInstance(app).interactWithSocialNetwork("facebook", "share");
        Intent social = shadowOf(app).getNextStartedActivity();
        assertEquals(SpilSocialActivity.class.getName(), social.getComponent().getClassName());
        assertEquals("facebook", social.getStringExtra("networkName"));
        assertEquals("share", social.getStringExtra("action"));
    }

    @Test
    public void crashIsReportedAsAnEvent() throws Exception {
        // Crash reporting depends on the test application being SpilSDKApplication, and the text
        // of the silent exception must appear in the report field of the crashReport event.
        assertTrue(app instanceof SpilSDKApplication);
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom"));
        Wait.until(() -> received("crashReport") != null);
        assertTrue(received("crashReport").getJSONObject("customData").getString("report").contains("boom"));
    }

    @Test
    public void uidStaysTheSameAndTheLogCanBeReadAndCleared() {
        SpilSdk sdk = SpilSdk.getInstance(app);
        String uid = sdk.getSpilUID();
        assertNotNull(uid);
        // Repeated calls return the same uid.
        assertEquals(uid, sdk.getSpilUID());
        sdk.getConfigAll();
        // Public calls are written to the SDK log, and after clearLog the getConfigAll entry is
        // gone.
        assertTrue(sdk.getLog().contains("Called SpilSdk.getConfigAll()"));
        sdk.clearLog();
        assertFalse(sdk.getLog().contains("getConfigAll"));
    }
}
