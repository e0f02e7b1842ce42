/*
 * Runs the SDK end to end under Robolectric against a local SuggestionServer. The tests cover
 * initialization and tracked-install reports, stored settings and bandwidth limits, and token
 * renewal and retry order in the request queue. They also cover the downloader's file pruning, the
 * headers on outgoing requests, and listener dispatch for Cordova and plain Android hosts. Each
 * test starts from the fresh SDK that the base class builds, and most of them poll with await
 * until background work shows up on the server or in the Unity log. Static fields are reset by
 * reflection to simulate a restart or to rewind the fetch timer.
 */
package ir.tapsell.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Pair;

import ir.tapsell.sdk.cache.CacheConfig;
import ir.tapsell.sdk.cache.CacheOptions;
import ir.tapsell.sdk.cache.DownloadListener;
import ir.tapsell.sdk.cache.DownloadStats;
import ir.tapsell.sdk.cache.Downloader;
import ir.tapsell.sdk.listener.AdEventDispatcher;
import ir.tapsell.sdk.log.Logger;
import ir.tapsell.sdk.model.PlatformInfo;
import ir.tapsell.sdk.model2.SuggestionInfo;
import ir.tapsell.sdk.network.http.ApiClient;
import ir.tapsell.sdk.network.http.ApiRequest;
import ir.tapsell.sdk.network.queue.RequestQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.SuggestionServer;

@RunWith(RobolectricTestRunner.class)
public class TapsellCoreTest extends TapsellTestBase {

    /**
     * Builds a suggestion from JSON through the SDK's own Gson, so the fields land as the SDK
     * reads them. Each call gets new random suggestion and call-to-action ids, and a tracker of
     * type 1 that watches the given package with minVersion 2.
     */
    private static SuggestionInfo tracked(String packageName) {
        return ApiClient.gson.fromJson("{\"suggestionId\":\"" + UUID.randomUUID() + "\",\"callToActionId\":\"" + UUID.randomUUID()
                + "\",\"tracker\":{\"type\":1,\"packageName\":\"" + packageName + "\",\"minVersion\":2}}", SuggestionInfo.class);
    }

    @Test
    public void initializeStoresTheKeyAndReportsTrackedInstallsOncePerDay() throws Exception {
        // Without READ_PHONE_STATE, initialize reports failure and stores no key.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(TapsellExtraPlatforms.initialize(host, "game-key-1234"));
        assertNull(DeviceIdProvider.getInstance().getAppKey(app));

        // Installs com.tracked.game at versionCode 3, which is above the tracker's minVersion 2,
        // so only installedOne matches an installed package. com.not.installed is absent from the
        // package manager.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.tracked.game";
        installed.versionCode = 3;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);
        SuggestionInfo installedOne = tracked("com.tracked.game");
        SuggestionInfo otherOne = tracked("com.not.installed");
        // The suggestions are stored before a successful initialize, so the sync that initialize
        // starts processes them.
        DeviceIdProvider.getInstance().addSuggestions(app, Arrays.asList(installedOne, otherOne));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(TapsellExtraPlatforms.initialize(host, "game-key-1234"));
        assertEquals("game-key-1234", DeviceIdProvider.getInstance().getAppKey(app));
        // The sync has finished once the last sync time is no longer null.
        await(() -> DeviceIdProvider.getInstance().getLastSuggestionSync(app) != null);
        List<SuggestionServer.Request> reports = server.requests("/tracker/done/"); // the first without a token yet
        // However many reports were sent, each must name the installed suggestion. The uninstalled
        // one is never reported.
        for (SuggestionServer.Request report : reports)
            assertEquals(installedOne.getSuggestionId().toString(), new JSONObject(report.body).getString("suggestionId"));
        // The reported suggestion is removed from storage, leaving only otherOne.
        assertEquals(1, DeviceIdProvider.getInstance().getSuggestions(app).length);
        assertEquals(otherOne.getSuggestionId(), DeviceIdProvider.getInstance().getSuggestions(app)[0].getSuggestionId());

        // Rewinding lastFetchTime lets initialize run the fetch again. No further tracker reports
        // may follow, because the installed suggestion is already consumed.
        ReflectionHelpers.setStaticField(ir.tapsell.sdk.listener.SuggestionFetchTask.class, "lastFetchTime", 0L);
        TapsellExtraPlatforms.initialize(host, "game-key-1234");
        // A fixed pause, because the expected outcome is that nothing is sent, and there is no
        // condition to await for that.
        Thread.sleep(300);
        assertEquals(reports.size(), server.requests("/tracker/done/").size());
    }

    @Test
    public void settingsAreKeptAndDebugLinesReachUnity() throws Exception {
        // Debug mode is set first and must survive the clearing of the DeviceIdProvider singleton
        // and of the Logger's cached flag.
        TapsellExtraPlatforms.setDebugMode(host, true);
        // The next run logs before the SDK has a context, and still reads the stored flag later.
        ReflectionHelpers.setStaticField(DeviceIdProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(Logger.class, "enabled", null);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(TapsellExtraPlatforms.initialize(host, "game-key-1234"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        initialized();
        assertTrue(TapsellExtraPlatforms.isDebugMode(host));
        // With debug on, requesting an ad sends TapsellManager.debugLog lines to Unity, which the
        // shadow log captures under the tag Unity.
        TapsellExtraPlatforms.requestAd(host, "zone-x", false);
        await(() -> unity().stream().anyMatch(l -> l.startsWith("TapsellManager.debugLog(")));
        TapsellExtraPlatforms.setAppUserId(host, "player-7");
        assertEquals("player-7", TapsellExtraPlatforms.getAppUserId(host));
        TapsellExtraPlatforms.setAutoHandlePermissions(host, false);
        assertFalse(DeviceIdProvider.getInstance().isAutoHandlePermissions(app));
        // The same version string is sent as the sdk-version header in the headers test below.
        assertEquals("3.0.10", TapsellExtraPlatforms.getVersion());
    }

    @Test
    public void bandwidthLimitsAreKeptAcrossRestarts() {
        TapsellExtraPlatforms.setMaxAllowedBandwidthUsagePercentage(host, 5);
        // Reads back the pair stored for the percentage limit.
        assertEquals(Pair.create(2, 10L), CacheConfig.getLimit(app));
        // Nulling CacheConfig's cached fields simulates a restart, so the same pair must come back
        // from storage.
        for (String field : new String[]{"sizeLimit", "percentage", "mode"})
            ReflectionHelpers.setStaticField(CacheConfig.class, field, null);
        assertEquals(Pair.create(2, 10L), CacheConfig.getLimit(app));

        // An absolute limit replaces the percentage limit in what getLimit returns.
        TapsellExtraPlatforms.setMaxAllowedBandwidthUsage(host, 50000);
        assertEquals(Pair.create(1, 50000L), CacheConfig.getLimit(app));
        // After clearing, no limit remains and getLimit returns null.
        TapsellExtraPlatforms.clearBandwidthUsageConstrains(host);
        assertNull(CacheConfig.getLimit(app));
    }

    @Test
    public void queuedRequestsRenewAnExpiredTokenAndDropFailedOnes() throws Exception {
        initialized();
        // One state report comes first, so a token is obtained and the queue drains fully before
        // the scripted part begins.
        ApiRequest.sendState(app, UUID.randomUUID().toString(), 1);
        await(() -> server.requests("/status/").size() == 1);
        // The queue keeps pending requests in this file, and the file is gone once the queue is
        // empty.
        File queueFile = new File(app.getDir("Requests", 0), "QueuedRequests.sr");
        await(() -> !queueFile.exists());

        server.expireTokens();
        // Expires the tokens and scripts the status codes of the next answers, so the coming
        // reports meet both a renewal and a failure.
        server.answerNext(200, 500);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ids.add(UUID.randomUUID().toString());
            ApiRequest.sendState(app, ids.get(i), 3);
        }
        // Three reports give four status requests after the first one, five in all.
        await(() -> server.requests("/status/").size() == 5 && !queueFile.exists());
        // A short pause catches any late extra request. Entries 1 to 4 are then the requests for
        // the three new ids.
        Thread.sleep(200);
        List<SuggestionServer.Request> sent = server.requests("/status/").subList(1, 5);
        // Exactly one id appears twice, meaning one retry. The auth/token endpoint is hit twice:
        // the first token plus one renewal.
        long retried = ids.stream().filter(id -> sent.stream().filter(r -> r.path.contains(id)).count() == 2).count();
        assertEquals(1, retried);
        assertEquals(2, server.requests("/auth/token/").size());
        // Every attempt, first try or retry, carries the same body with newState 3.
        assertTrue(sent.stream().allMatch(r -> r.body.equals("{\"newState\":3}")));
    }

    /** Ends the queue's minute-long wait after a failed request, once it has begun. */
    private static void queueWaitCut() throws InterruptedException {
        // A one-element array lets the lambda record the thread it matched.
        Thread[] worker = new Thread[1];
        // Matches a thread whose top frame is a sleep method and whose stack holds a RequestQueue
        // class. The assignment inside the condition stores that thread and always evaluates true.
        await(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getValue().length > 0
                && e.getValue()[0].getMethodName().startsWith("sleep") && Arrays.stream(e.getValue())
                .anyMatch(f -> f.getClassName().startsWith(RequestQueue.class.getName())) && (worker[0] = e.getKey()) != null));
        // The interrupt ends the sleep early, so the test does not wait out the whole minute.
        worker[0].interrupt();
    }

    @Test
    public void aRequestThatKeepsFailingWaitsBehindTheOthers() throws Exception {
        initialized();
        // The next two status answers are 400, so first fails, and then second fails too once the
        // queue moves on to it.
        server.answerNext(400, 400);
        String first = UUID.randomUUID().toString(), second = UUID.randomUUID().toString();
        ApiRequest.sendState(app, first, 3);
        await(() -> server.requests("/status/").size() == 1);
        ApiRequest.sendState(app, second, 3);
        queueWaitCut();
        await(() -> server.requests("/status/").size() == 2);
        queueWaitCut();
        await(() -> server.requests("/status/").size() == 4);
        List<String> order = new ArrayList<>();
        for (SuggestionServer.Request request : server.requests("/status/"))
            order.add(request.path.contains(first) ? "first" : "second");
        // A failed request goes behind the waiting one: first, second, then both again in the same
        // order.
        assertEquals(List.of("first", "second", "first", "second"), order);
    }

    @Test
    public void downloaderKeepsTheNewestFilesAndReportsMissingOnes() throws Exception {
        initialized();
        File dir = new File(app.getFilesDir(), "videos");
        dir.mkdirs();
        // Ten one-byte files, aged 1 to 10 minutes. old9 is the oldest at 10 minutes, and old8 is
        // next.
        for (int i = 0; i < 10; i++) {
            File old = new File(dir, "old" + i + ".mp4");
            Files.write(old.toPath(), new byte[]{1});
            old.setLastModified(System.currentTimeMillis() - (i + 1) * 60000L);
        }
        // The server answers gone.mp4 as missing, so that download ends in onError.
        server.removeMedia("gone.mp4");
        List<String> done = new ArrayList<>();
        DownloadListener listener = new DownloadListener() {
            // Synchronized so that callbacks arriving from different threads add to the list one
            // at a time.
            public synchronized void onComplete(String url, File file) { done.add("ok " + file.getName()); }
            public synchronized void onError(String url) { done.add("error " + url.substring(url.lastIndexOf('/') + 1)); }
            public synchronized void onNoNetwork(String url) { done.add("offline"); }
        };
        // The assertions below expect 10 files kept. The 10 old files plus a.mp4 and b.mp4 make
        // 12, so the two oldest, old9 and old8, are removed. The failed gone.mp4 and its
        // Tempgone.mp4 partial must leave nothing behind.
        CacheOptions options = new CacheOptions(dir, 10);
        Downloader.getInstance().download(app, server.mediaUrl("a.mp4"), options, "a.mp4", listener);
        Downloader.getInstance().download(app, server.mediaUrl("b.mp4"), options, "b.mp4", listener);
        Downloader.getInstance().download(app, server.mediaUrl("gone.mp4"), options, "gone.mp4", listener);
        await(() -> done.size() == 3);
        assertTrue(done.containsAll(List.of("ok a.mp4", "ok b.mp4", "error gone.mp4")));
        // The server serves a.mp4 as 20 KiB.
        assertEquals(20 * 1024, new File(dir, "a.mp4").length());
        DownloadStats.getInstance().addSample(60 * 1024, 0, 0); // a fast sample, within one millisecond
        assertTrue(DownloadStats.getInstance().getSpeed() > 0);
        List<String> kept = Arrays.asList(dir.list());
        assertEquals(10, kept.size());
        assertTrue(kept.containsAll(List.of("a.mp4", "b.mp4")));
        assertFalse(kept.contains("old9.mp4") || kept.contains("old8.mp4") || kept.contains("gone.mp4") || kept.contains("Tempgone.mp4"));
    }

    @Test
    public void requestsCarryTheSdkHeaders() throws Exception {
        initialized();
        TapsellExtraPlatforms.setAppUserId(host, "player-7");
        TapsellExtraPlatforms.setMaxAllowedBandwidthUsagePercentage(host, 40);
        TapsellExtraPlatforms.requestAd(host, "zone-x", false);
        // The test waits for the second suggestions request and inspects that one, at index 1.
        await(() -> server.requests("/v2/suggestions/").size() == 2);
        Map<String, String> headers = server.requests("/v2/suggestions/").get(1).headers;
        assertEquals("3.0.10", headers.get("sdk-version"));
        assertEquals("game-key-1234", headers.get("developer-key"));
        assertEquals(app.getPackageName(), headers.get("app-package-name"));
        assertEquals("android", headers.get("device-os"));
        assertEquals("unity", headers.get("dev-platform"));
        assertEquals("player-7", headers.get("customer-user-id"));
        // The percentage of 40 set above is sent as t-network-cache-capacity.
        assertEquals("40", headers.get("t-network-cache-capacity"));
        assertTrue(headers.get("authorization").startsWith("bearer "));
        // device-imei begins with the device id followed directly by the package name.
        assertTrue(headers.get("device-imei").startsWith(DeviceIdProvider.getInstance().getDeviceId(app) + app.getPackageName()));
        JSONObject body = new JSONObject(server.requests("/v2/suggestions/").get(1).body);
        assertEquals("zone-x", body.getString("zoneId"));
        assertEquals(DeviceIdProvider.getInstance().getDeviceId(app), body.getJSONObject("userExtraInfo").getString("imei"));
    }

    @Test
    public void cordovaAndJavaHostsHearTheirListeners() throws Exception {
        List<String> heard = new ArrayList<>();
        // In Cordova mode, dispatcher events go to the static Cordova listener with the zone id,
        // and they arrive in call order.
        PlatformInfo.setPlatform(PlatformInfo.CORDOVA);
        TapsellCordova.setCordovaListener(new TapsellCordovaListener() {
            public void onAdShowFinished(String zoneId, String adId, boolean completed, boolean rewarded) { heard.add("finished " + zoneId); }
            public void onAdAvailable(String zoneId, String adId) { heard.add("available " + zoneId); }
            public void onError(String zoneId, String error) { heard.add("error " + zoneId + " " + error); }
            public void onNoAdAvailable(String zoneId) { heard.add("none " + zoneId); }
            public void onNoNetwork(String zoneId) { heard.add("offline " + zoneId); }
            public void onExpiring(String zoneId, String adId) { heard.add("expiring " + zoneId); }
        });
        AdEventDispatcher.getInstance().notifyNoAdAvailable("z1");
        AdEventDispatcher.getInstance().notifyError("z1", "bad");
        await(() -> heard.size() == 2);
        assertEquals(List.of("none z1", "error z1 bad"), heard);

        // In Android mode, listeners are registered per zone id and called without it.
        PlatformInfo.setPlatform(PlatformInfo.ANDROID);
        heard.clear();
        // new String gives a key object that nothing else references, so the gc below can reclaim
        // it while the lookup uses an equal "z2".
        AdEventDispatcher.getInstance().addListener(new String("z2"), new TapsellAdRequestListener() {
            public void onAdAvailable(TapsellAd tapsellAd) { heard.add("available"); }
            public void onError(String error) { heard.add("error " + error); }
            public void onNoAdAvailable() { heard.add("none"); }
            public void onNoNetwork() { heard.add("offline"); }
            public void onExpiring(TapsellAd tapsellAd) { heard.add("expiring"); }
        });
        System.gc(); // the zone id the host built is gone; its listener stays
        // Two no-network notices give only one callback, so the listener hears just the first.
        AdEventDispatcher.getInstance().notifyNoNetwork("z2");
        AdEventDispatcher.getInstance().notifyNoNetwork("z2");
        await(() -> heard.size() == 1);
        // Waits a little longer so that a late second callback would show up in the list.
        Thread.sleep(50);
        assertEquals(List.of("offline"), heard);
    }
}
