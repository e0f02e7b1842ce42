/*
 * Shared setup for the SDK tests. Before each test it clears the SDK's statics and opens a
 * GameServer on the backend port. After each test it waits for pending jobs to finish before it
 * stops that server.
 */
package com.ixdanix.spilsdk;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.github.airk.trigger.Trigger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import standin.GameServer;
import testing.Wait;

/** Starts the game server stand-in and gives each test a fresh SDK, as a new process would. */
public abstract class SpilTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    GameServer server;

    /**
     * The first event the server received with that name, or null, so later duplicates are
     * ignored.
     */
    JSONObject received(String name) {
        return server.events().stream().filter(e -> e.optString("name").equals(name)).findFirst().orElse(null);
    }

    @Before
    public void startServer() throws Exception {
        // Resets each static the SDK keeps, so the singleton, context, started flag, helper and
        // queued SKUs do not carry over from an earlier test.
        ReflectionHelpers.setStaticField(SpilSdkBase.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SpilSdkBase.class, "context", null);
        SpilSdkBase.started = false;
        SpilSdkBase.mHelper = null;
        SpilSdkBase.queuedIAPPurchasedSkus.clear();
        // The port comes from the spilsdk_backend_url manifest metadata, so the SDK's requests
        // reach this server.
        String url = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("spilsdk_backend_url");
        server = new GameServer(Uri.parse(url).getPort());
    }

    @After
    public void stopServer() throws InterruptedException {
        // Events still being sent reach this test's server, not the next one's.
        Map<?, ?> jobs = ReflectionHelpers.getField(Trigger.getInstance(app), "jobs");
        Wait.until(jobs::isEmpty);
        server.stop();
    }

    ActivityController<SpilUnityActivity> started() throws Exception {
        ActivityController<SpilUnityActivity> controller = Robolectric.buildActivity(SpilUnityActivity.class).setup();
        // Returns once requestConfig, advertisementInit and sessionStart have reached the server,
        // since the tests build on these start-up events.
        Wait.until(() -> server.eventNames().containsAll(List.of("requestConfig", "advertisementInit", "sessionStart")));
        return controller;
    }
}
