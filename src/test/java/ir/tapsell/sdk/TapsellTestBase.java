/*
 * Makes each test start like a new process. Before each test, the SDK's static singletons, queue
 * state and cached settings are cleared by reflection. A server is started on the port of the
 * app's tapsell_base_url meta-data, and a Unity host activity is built with READ_PHONE_STATE
 * granted. After each test, the server is stopped only once the request queue has emptied.
 */
package ir.tapsell.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.unity3d.player.UnityPreviewActivity;

import ir.tapsell.sdk.cache.CacheConfig;
import ir.tapsell.sdk.listener.SuggestionFetchTask;
import ir.tapsell.sdk.log.Logger;
import ir.tapsell.sdk.model.PlatformInfo;
import ir.tapsell.sdk.network.queue.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.SuggestionServer;
import testing.Wait;

/** Starts the server stand-in and gives each test a fresh SDK, as a new process would. */
public abstract class TapsellTestBase {
    /**
     * The Robolectric application that SDK calls receive. Tests grant or deny permissions on it.
     */
    final Application app = RuntimeEnvironment.getApplication();
    SuggestionServer server;
    Activity host;

    static void await(BooleanSupplier done) throws InterruptedException {
        Wait.until(done);
    }

    static List<String> unity() {
        return Wait.logged("Unity");
    }

    @Before
    public void freshSdk() throws Exception {
        // Nulling these forces the SDK to rebuild its singletons and reread state on next use,
        // rather than carrying them over from the previous test.
        ReflectionHelpers.setStaticField(DeviceIdProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(RequestQueue.class, "instance", null);
        ReflectionHelpers.setStaticField(RequestQueue.class, "queueFile", null);
        ReflectionHelpers.setStaticField(RequestQueue.class, "queuedRequests", null);
        for (String field : new String[]{"sizeLimit", "percentage", "mode"})
            ReflectionHelpers.setStaticField(CacheConfig.class, field, null);
        // Setting lastFetchTime to 0 lets the first suggestion fetch run at once.
        ReflectionHelpers.setStaticField(SuggestionFetchTask.class, "lastFetchTime", 0L);
        ReflectionHelpers.setStaticField(Logger.class, "enabled", null);
        ReflectionHelpers.setStaticField(AdManager.class, "cachingLimit", null);
        PlatformInfo.setPlatform(PlatformInfo.UNITY);
        String url = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("tapsell_base_url");
        // Using the port from the configured URL makes the SDK's requests reach this server.
        server = new SuggestionServer(Uri.parse(url).getPort());
        host = Robolectric.buildActivity(UnityPreviewActivity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServer() throws InterruptedException {
        // Queued reports still being sent reach this test's server, not the next one's.
        Wait.until(() -> {
            // A null or empty list means nothing is pending.
            List<?> queued = ReflectionHelpers.getStaticField(RequestQueue.class, "queuedRequests");
            return queued == null || queued.isEmpty();
        });
        server.stop();
    }

    /** The SDK initialized with the game's key; the stored-suggestion sync it starts is let finish. */
    void initialized() throws InterruptedException {
        assertTrue(TapsellExtraPlatforms.initialize(host, "game-key-1234"));
        // A fixed 100 ms pause, with no condition to poll.
        Thread.sleep(100);
    }
}
