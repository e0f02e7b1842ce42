/*
 * Robolectric tests for the SDK's ad providers, in-app purchase reporting and push notification
 * services, run against the same local game server as the SDK tests. Ad tests read the lines
 * logged under provider tags such as Fyber, DFP and Chartboost. Push tests build the GCM services
 * directly with Robolectric and feed them intents. The shared preferences named after the package
 * hold values the SDK stores, such as provider ids, the billing key and the push token, and the
 * tests read and seed them directly.
 */
package com.ixdanix.spilsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ixdanix.spilsdk.ads.chartboost.ChartBoostUtil;
import com.ixdanix.spilsdk.ads.fyber.FyberUtil;
import com.ixdanix.spilsdk.utils.gcm.GCMInstanceIdListenerService;
import com.ixdanix.spilsdk.utils.gcm.GCMListenerService;
import com.ixdanix.spilsdk.utils.gcm.GCMRegistrationIntentService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class SpilServicesTest extends SpilTestBase {
    /**
     * The preferences file named after the package, opened in mode 0 (private), where the tests
     * check and seed the SDK's stored keys.
     */
    final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    @Test
    public void serverSetsUpAdProvidersThenAsksTheFirstForAnAd() throws Exception {
        // Providers set before start: DFP with custom targeting, and Fyber with an app id and
        // token. The launch is expected to log a start(fyber-app, null) call for Fyber.
        server.setAdProviders("{\"dfp\":{\"adUnitId\":\"/6499/example\",\"adType\":\"interstitial\",\"customTargeting\":{\"age\":\"12\"}},"
                + "\"fyber\":{\"appId\":\"fyber-app\",\"token\":\"fyber-token\",\"adType\":\"video\"}}");
        ActivityController<SpilUnityActivity> controller = started();
        Wait.until(() -> Wait.logged("Fyber").contains("start(fyber-app, null)"));

        // Each advertisementInit reply lists the providers to show, and the test relies on pause
        // and resume to send advertisementInit again and act on the new reply.
        server.reply("advertisementInit", "advertisement", "show", "{\"fyber\":{\"adType\":\"video\"},\"chartboost\":{\"adType\":\"moreapps\"}}");
        controller.pause().resume();
        Wait.until(() -> FyberUtil.isVideoEnabled);
        // With the toast flag on, playing the video logs showAd(video), shows the reward toast and
        // clears isVideoEnabled.
        SpilSdk.getInstance(controller.get()).showToastOnVideoReward(true);
        controller.get().playVideo();
        assertTrue(Wait.logged("Fyber").contains("showAd(video)"));
        assertEquals("You have earned your reward!", ShadowToast.getTextOfLatestToast());
        assertFalse(FyberUtil.isVideoEnabled);

        // With DFP listed first, the interstitial is loaded with the customTargeting map, logged
        // as {age=12}, and is then shown.
        server.reply("advertisementInit", "advertisement", "show", "{\"dfp\":{\"adType\":\"interstitial\"},\"fyber\":{\"adType\":\"video\"}}");
        controller.pause().resume();
        Wait.until(() -> Wait.logged("DFP").contains("show(/6499/example)"));
        assertTrue(Wait.logged("DFP").contains("loadAd(/6499/example, {age=12})"));
    }

    @Test
    public void unityStartsAndPlaysEachProvider() throws Exception {
        ActivityController<SpilUnityActivity> controller = started();
        SpilUnityActivity activity = controller.get();
        // Starting Chartboost from Unity stores its app id and signature under chartBoostAppId and
        // chartBoostAppSignature.
        activity.startChartBoost("cb-app", "cb-signature");
        assertEquals("cb-app", prefs.getString("chartBoostAppId", null));
        assertEquals("cb-signature", prefs.getString("chartBoostAppSignature", null));
        activity.requestAd("ChartBoost", "moreapps", true);
        assertTrue(ChartBoostUtil.isMoreAppsEnabled);
        activity.playMoreApps();
        assertTrue(Wait.logged("Chartboost").contains("show more apps at Default"));
        // Back goes to Chartboost first, which logs that it closed the open ad.
        activity.onBackPressed();
        assertTrue(Wait.logged("Chartboost").contains("onBackPressed() closed the ad"));

        activity.startDFP("/6499/unity");
        // The unit passed to startDFP is the one shown.
        activity.requestAd("DFP", "interstitial", false);
        assertTrue(Wait.logged("DFP").contains("show(/6499/unity)"));

        activity.startFyber("fyber-unity", "token");
        activity.requestAd("Fyber", "video", false);
        activity.playVideo();
        assertTrue(Wait.logged("Fyber").contains("showAd(video)"));
        // Chartboost must have logged each lifecycle step from onCreate to onStop.
        controller.pause().stop().destroy();
        assertTrue(Wait.logged("Chartboost").containsAll(List.of("onCreate", "onStart", "onResume", "onPause", "onStop")));
    }

    @Test
    public void purchaseIsSentWithItsLocalPriceOnceTheSkuIsFound() throws Exception {
        // The billing key is seeded in preferences, and the test gives gem_pack a price and
        // currency through system properties, while no_price_pack gets none.
        prefs.edit().putString("googleIAPKey", "the-game-billing-key").commit();
        System.setProperty("billing.price.gem_pack", "€1,99");
        System.setProperty("billing.currency.gem_pack", "EUR");
        try {
            SpilUnityActivity activity = started().get();
            HashMap<String, String> purchase = new HashMap<>();
            purchase.put("skuId", "gem_pack");
            activity.trackEvent("iapPurchased", purchase);
            HashMap<String, String> unknown = new HashMap<>();
            unknown.put("skuId", "no_price_pack");
            activity.trackEvent("iapPurchased", unknown);
            Wait.until(() -> received("iapPurchased") != null);
            JSONObject custom = received("iapPurchased").getJSONObject("customData");
            assertEquals("gem_pack", custom.getString("skuId"));
            // The local price drops the currency sign, so €1,99 is sent as 1,99 with the currency
            // EUR.
            assertEquals("1,99", custom.getString("localPrice"));
            assertEquals("EUR", custom.getString("localCurrency"));
            // The sleep and idle give the second purchase time to go out. Exactly one iapPurchased
            // must reach the server, and the unpriced SKU stays in queuedIAPPurchasedSkus.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, server.eventNames().stream().filter("iapPurchased"::equals).count());
            assertTrue(SpilSdkBase.queuedIAPPurchasedSkus.containsKey("no_price_pack"));
        } finally {
            // Cleared so that later tests in the same JVM see no price.
            System.clearProperty("billing.price.gem_pack");
            System.clearProperty("billing.currency.gem_pack");
        }
    }

    @Test
    public void registeredDeviceKeepsItsTokenAndRefreshesIt() throws Exception {
        SpilUnityActivity activity = started().get();
        AtomicBoolean complete = new AtomicBoolean();
        // Records the local REGISTRATION_COMPLETE broadcast from the registration service.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                complete.set(true);
            }
        }, new IntentFilter(GCMRegistrationIntentService.REGISTRATION_COMPLETE));

        // registerDevice starts the registration intent service. Running it by hand is expected to
        // store the token as gcm_id, set notificationStatus and send the completion broadcast.
        activity.registerDevice("1234567890");
        Intent registration = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, registration).create().handleIntent();
        String token = prefs.getString("gcm_id", null);
        assertTrue(token != null && complete.get());
        assertTrue(prefs.getBoolean("notificationStatus", false));

        // With the token removed, the instance-id listener must start registration again with
        // onTokenRefresh true, and running it again must restore the same token.
        prefs.edit().remove("gcm_id").commit();
        Robolectric.buildService(GCMInstanceIdListenerService.class,
                new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        Intent refresh = shadowOf(app).getNextStartedService();
        assertTrue(refresh.getBooleanExtra("onTokenRefresh", false));
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, refresh).create().handleIntent();
        assertEquals(token, prefs.getString("gcm_id", null));
    }

    /**
     * Sends a GCM message whose message extra wraps the given JSON as the data of a notification
     * show event, then runs the main looper so that posted work finishes.
     */
    private void push(String notification) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1234567890")
                .putExtra("message", "{\"name\":\"push\",\"type\":\"notification\",\"action\":\"show\",\"data\":" + notification + "}");
        Robolectric.buildService(GCMListenerService.class, message).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every notification the shadow NotificationManager holds.
     */
    private List<Notification> posted() {
        return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushWhileInTheBackgroundPostsTheNotification() throws Exception {
        ActivityController<SpilUnityActivity> controller = started();
        controller.get().enableNotifications();
        // While paused the app is in the background, so the push is posted with its payload title
        // and reported as notificationReceived.
        controller.pause();
        push("{\"title\":\"Daily gift\",\"message\":\"Come back\",\"uniqueNotificationID\":\"n-1\",\"action\":\"reward\",\"notificationData\":{\"gold\":\"25\"}}");
        assertEquals(1, posted().size());
        assertEquals("Daily gift", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
        Wait.until(() -> received("notificationReceived") != null);

        // After notifications are disabled and existing ones cancelled, a new push posts nothing.
        controller.get().disableNotification();
        ((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        push("{\"title\":\"Again\",\"message\":\"Come back\",\"action\":\"basic\"}");
        assertTrue(posted().isEmpty());
    }

    @Test
    public void pushWhileInFrontHandsTheRewardToUnityAndTheSessionGoesOn() throws Exception {
        ActivityController<SpilUnityActivity> controller = started();
        controller.get().enableNotifications();
        push("{\"title\":\"Gift\",\"message\":\"Here\",\"uniqueNotificationID\":\"n-2\",\"action\":\"reward\",\"notificationData\":{\"gold\":\"25\"}}");
        // In the foreground nothing is posted, and the reward goes straight to Unity with
        // currencyName gold and reward 25 taken from notificationData.
        assertTrue(posted().isEmpty());
        String reward = Wait.logged("Unity").stream().filter(l -> l.startsWith("SpilSDK.OnResponseReceived(")).findFirst().get();
        // Takes the text between the first ( and the last character as the JSON argument.
        JSONObject eventData = new JSONObject(reward.substring(reward.indexOf('(') + 1, reward.length() - 1))
                .getJSONObject("data").getJSONObject("eventData");
        assertEquals("gold", eventData.getString("currencyName"));
        assertEquals("25", eventData.getString("reward"));
        Wait.until(() -> received("notificationReceived") != null && received("notificationOpened") != null);

        // A minute later a heartbeat arrives and no sessionStop does, so handling the push did not
        // end the session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Wait.until(() -> received("heartBeat") != null);
        assertNull(received("sessionStop"));
    }
}
