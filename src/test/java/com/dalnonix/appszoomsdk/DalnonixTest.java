/*
 * Runs the Dalnonix ad SDK end to end, with a MainActivity as host, against an AdServer listening
 * on the port taken from the DALNONIX_SITE_AUTHORITY string. Before each test the SDK's static
 * singletons are cleared; after each test, pending image loads and in-flight requests are drained
 * before the server stops. Because the SDK works on background threads, tests wait on the server's
 * recorded fetches and events with Wait.until. The scenarios cover start and its key check, tagged
 * fetches, filtering of installed apps, showing, swiping and clicking interstitials, event retries
 * and referrer storage.
 */
package com.dalnonix.appszoomsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.dalnonix.appszoomsdk.activities.DalnonixInterstitialActivity;
import com.dalnonix.appszoomsdk.ads.AdManager;
import com.dalnonix.appszoomsdk.db.EventStore;
import com.dalnonix.appszoomsdk.receivers.DalnonixPackageAddedReceiver;
import com.dalnonix.appszoomsdk.receivers.DalnonixReferrerReceiver;
import com.unity3d.player.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import standin.AdServer;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class DalnonixTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdServer server;
    private MainActivity host;

    /**
     * Event names in the order the server received them.
     */
    private List<String> eventNames() {
        return server.events().stream().map(e -> e.get("event")).collect(Collectors.toList());
    }

    @Before
    public void startServerAndHost() throws Exception {
        ShadowChoreographer.setPaused(true); // the loader spins forever: frames come only as time passes
        // The SDK keeps its instance, image loader and ad manager in static fields, which survive
        // from one test to the next in the same process. Nulling them makes each test start fresh.
        ReflectionHelpers.setStaticField(Dalnonix.class, "instance", null);
        ReflectionHelpers.setStaticField(Dalnonix.class, "imageLoader", null);
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
        String authority = app.getString(R.string.DALNONIX_SITE_AUTHORITY);
        // The port is whatever follows the first colon of the authority, so an authority ending in
        // :8080 gives 8080 and the SDK's requests reach this server.
        server = new AdServer(Integer.parseInt(authority.substring(authority.indexOf(':') + 1)));
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() throws InterruptedException {
        // Image loads still running report to this test, not to the next one.
        if (Dalnonix.getImageLoader() != null) {
            // The loader's executor is reached by reflection. shutdown lets queued loads finish,
            // awaitTermination waits up to 5 seconds, and idling the main looper delivers their
            // posted results while this test is still running.
            ExecutorService loads = ReflectionHelpers.getField(Dalnonix.getImageLoader(), "executorService");
            loads.shutdown();
            loads.awaitTermination(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
        // Requests still on their way reach this test's server, not the next one's.
        for (int seen = -1, i = 0; i < 30 && seen != server.fetches().size() + server.events().size(); i++) {
            seen = server.fetches().size() + server.events().size();
            Thread.sleep(100);
        }
        server.stop();
    }

    private void started() throws Exception {
        // Starting through the bridge sends one ad fetch and one start event. Waiting for both
        // keeps later assertions from racing the start-up requests.
        DalnonixUnityBridge.start(host);
        Wait.until(() -> server.fetches().size() == 1 && server.events().size() == 1);
    }

    @Test
    public void startStoresTheKeyFetchesAnAdAndSendsTheStartEvent() throws Exception {
        server.campaign("com.ads.one", 1);
        started();
        Wait.until(Dalnonix::isAdAvailable);
        Map<String, String> fetch = server.fetches().get(0);
        // The fetch carries the app key configured for the host.
        assertEquals("backend-game-app-key", fetch.get("app_key"));
        Map<String, String> first = server.events().get(0);
        // The first start sends a referrer event carrying the package name and a device value.
        assertEquals("referrer", first.get("event"));
        assertEquals(app.getPackageName(), first.get("pkg"));
        assertNotNull(first.get("device"));

        // A second start sends app_open instead of another referrer event.
        Dalnonix.start(app);
        Wait.until(() -> server.events().size() == 2);
        assertEquals("app_open", server.events().get(1).get("event"));
    }

    @Test
    public void startWithoutAKeyStops() throws Exception {
        // A context whose package name has no key makes start give up: after 300 ms nothing has
        // been fetched or sent, and no image loader exists.
        Dalnonix.start(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.host.without.key";
            }
        });
        Thread.sleep(300);
        assertTrue(server.fetches().isEmpty());
        assertTrue(server.events().isEmpty());
        assertNull(Dalnonix.getImageLoader());
        assertFalse(Dalnonix.isAdAvailable());
    }

    @Test
    public void taggedAndDefaultAdsAreFetchedAndUnityIsToldReady() throws Exception {
        server.campaign("com.ads.one", 1);
        started();
        DalnonixUnityBridge.fetchAd(host, "level1", "AdsObject", "OnAdReady");
        DalnonixUnityBridge.fetchAd(host, "level2");
        // Both tagged ads must become available. An empty tag then finds the untagged ad from
        // start, and level3, never fetched, stays unavailable.
        Wait.until(() -> DalnonixUnityBridge.isAdAvailable(host, "level1") && DalnonixUnityBridge.isAdAvailable(host, "level2"));
        assertTrue(DalnonixUnityBridge.isAdAvailable(host, ""));
        assertFalse(Dalnonix.isAdAvailable("level3"));
        assertTrue(server.fetches().stream().anyMatch(f -> "level1".equals(f.get("tag"))));
        // The object and method passed to fetchAd are called with READY once that ad is ready.
        assertTrue(Wait.logged("Unity").contains("AdsObject.OnAdReady(READY)"));
    }

    @Test
    public void installedAppsAreSkippedUnlessOpenedAndAllInstalledIsReported() throws Exception {
        // A campaign for a package already installed on the device yields no ad, and the SDK sends
        // all_ads_installed instead.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.ads.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);
        server.campaign("com.ads.installed", 1);
        started();
        assertFalse(Dalnonix.isAdAvailable());
        Wait.until(() -> eventNames().contains("all_ads_installed"));

        // A campaign for a package not yet installed lets the tagged fetch succeed.
        server.campaign("com.ads.fresh", 1);
        Dalnonix.fetchAd("shop");
        Wait.until(() -> Dalnonix.isAdAvailable("shop"));

        server.clearCampaigns();
        // The installed package's campaign is offered again, with a different second argument, and
        // a fetch with a null tag now makes the untagged ad available.
        server.campaign("com.ads.installed", 2);
        Dalnonix.fetchAd(null);
        Wait.until(() -> Dalnonix.isAdAvailable());
    }

    @Test
    public void noAdsReplyLeavesNoAdUntilAnUntaggedFetchFromUnityBringsTheOneAnUntaggedShowOpens() throws Exception {
        started();
        // The server has no campaign yet, so the start fetch brings no ad. The sleep and the
        // looper idle let that reply be handled before the test checks that only one fetch
        // happened.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        assertFalse(Dalnonix.isAdAvailable());
        assertEquals(1, server.fetches().size());

        server.campaign("com.ads.two", 1);
        DalnonixUnityBridge.fetchAd(host, "", "AdsObject", "OnDefaultReady");
        Wait.until(() -> Wait.logged("Unity").contains("AdsObject.OnDefaultReady(READY)"));
        // An empty tag from the bridge is sent with no tag parameter at all.
        assertFalse(server.fetches().get(1).containsKey("tag"));
        assertTrue(DalnonixUnityBridge.isAdAvailable(host, ""));
        DalnonixUnityBridge.showAd(host, "");
        Wait.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        DalnonixInterstitialActivity ad = shownInterstitial();
        // Clicking the creative opens the store page for the campaign's package.
        ad.findViewById(R.id.creativeId).performClick();
        assertEquals(Uri.parse("market://details?id=com.ads.two"), shadowOf(ad).getNextStartedActivity().getData());
    }

    /** An ad fetched at start, shown when asked for. */
    private DalnonixInterstitialActivity adShown() throws Exception {
        server.campaign("com.ads.one", 1);
        started();
        Wait.until(Dalnonix::isAdAvailable);
        Dalnonix.showAd(host);
        Wait.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shownInterstitial();
    }

    /**
     * Takes the intent the host started, checks that it targets DalnonixInterstitialActivity, and
     * builds that activity from it with setup. It then waits for the ad_show event that showing
     * sends.
     */
    private DalnonixInterstitialActivity shownInterstitial() throws Exception {
        Intent shown = shadowOf(host).getNextStartedActivity();
        assertEquals(DalnonixInterstitialActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<DalnonixInterstitialActivity> controller = Robolectric.buildActivity(DalnonixInterstitialActivity.class, shown).setup();
        DalnonixInterstitialActivity ad = controller.get();
        Wait.until(() -> eventNames().contains("ad_show"));
        return ad;
    }

    @Test
    public void shownAdHoldsTheImageAndCloseSendsTheEvent() throws Exception {
        server.campaign("com.ads.one", 1);
        started();
        // The background is given as a color resource name before the ad is shown; the root view's
        // ColorDrawable must then match az_background.
        Dalnonix.setAdBackground("az_background");
        Wait.until(Dalnonix::isAdAvailable);
        Dalnonix.showAd(host);
        Wait.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        DalnonixInterstitialActivity ad = shownInterstitial();

        ImageView creative = ad.findViewById(R.id.creativeId);
        assertTrue(creative.getDrawable() instanceof BitmapDrawable);
        View root = ((android.view.ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getColor(R.color.az_background), ((ColorDrawable) root.getBackground()).getColor());
        // The close button is taken to be the creative's next sibling, child 1 of its parent.
        ImageView close = (ImageView) ((android.view.ViewGroup) creative.getParent()).getChildAt(1);
        close.performClick();
        Wait.until(() -> eventNames().contains("ad_close"));
        assertTrue(ad.isFinishing());
        // Closing also starts a fetch for the next ad, making two fetches in all.
        Wait.until(() -> server.fetches().size() == 2); // the next ad
    }

    @Test
    public void swipeDismissesTheAd() throws Exception {
        DalnonixInterstitialActivity ad = adShown();
        View creative = ad.findViewById(R.id.creativeId);
        long now = android.os.SystemClock.uptimeMillis();
        // The first drag moves mostly downward (y from 50 to 900). The looper is then run 100
        // times for 10 ms each, one second in all, so that any dismissal would have finished.
        creative.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 50, 0));
        creative.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, 300, 900, 0));
        creative.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, 310, 900, 0));
        for (int i = 0; i < 100; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertFalse(ad.isFinishing()); // a downward drag is no swipe
        creative.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 50, 0));
        // The second drag moves about 300 px sideways while y barely changes (50 to 52). That
        // counts as a swipe and closes the ad.
        creative.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, 300, 52, 0));
        creative.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, 310, 52, 0));
        Wait.until(() -> eventNames().contains("ad_close"));
        assertTrue(ad.isFinishing());
    }

    @Test
    public void adAskedForBeforeItArrivesIsShownOnceCachedAndItsClickOpensTheStore() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Showing is asked for before start, when no ad exists yet; once start fetches and caches
        // one, it is shown without a second call.
        Dalnonix.showAd(host);
        server.campaign("com.ads.one", 1);
        started();
        Wait.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        DalnonixInterstitialActivity ad = shownInterstitial();

        ad.findViewById(R.id.creativeId).performClick();
        Intent store = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.ads.one"), store.getData());
    }

    @Test
    public void clickWithNoStoreAppClosesTheAd() throws Exception {
        DalnonixInterstitialActivity ad = adShown();
        // checkActivities(true) makes startActivity fail when no activity resolves the intent, as
        // on a device without a store app; the click must then finish the ad.
        shadowOf(app).checkActivities(true);
        ad.findViewById(R.id.creativeId).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void failedEventsAreKeptAndResentAfterTheNextSuccess() throws Exception {
        started();
        // While events are answered with status 500, the install event is stored as failed. The
        // EventStore opened here reads that store, so the test can wait for one entry.
        server.answerEventsWith(500);
        new DalnonixPackageAddedReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.game")));
        EventStore store = new EventStore(app, null, null, 1);
        Wait.until(() -> store.getFailedEvents().size() == 1);

        server.answerEventsWith(200);
        new DalnonixPackageAddedReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.other.game")));
        Wait.until(() -> store.getFailedEvents().isEmpty());
        // Once the uninstall event succeeds, the stored install is resent, so the server sees
        // app_install twice, the resent one last and carrying the package name.
        assertEquals(List.of("referrer", "app_install", "app_uninstall", "app_install"), eventNames());
        assertEquals("com.other.game", server.events().get(3).get("pkg"));

        new DalnonixPackageAddedReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:com.other.game")).putExtra(Intent.EXTRA_REPLACING, true));
        Thread.sleep(200);
        assertEquals(4, server.events().size());
    }

    @Test
    public void referrerIsStoredDecodedAndSentWithTheFirstStart() throws Exception {
        // The referrer extra arrives URL-encoded and is stored decoded.
        new DalnonixReferrerReceiver().onReceive(app,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dnews%26utm_medium%3Dmail"));
        assertEquals("utm_source=news&utm_medium=mail", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.DALNONIX_PREFERENCE_REFERRER), null));
        started();
        // The first start event carries the stored referrer.
        assertEquals("utm_source=news&utm_medium=mail", server.events().get(0).get("referrer"));

        new DalnonixReferrerReceiver().onReceive(app,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dnews%2"));
        assertEquals(app.getString(R.string.DALNONIX_MALFORMED_REFERRER), PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.DALNONIX_PREFERENCE_REFERRER), null));
    }
}
