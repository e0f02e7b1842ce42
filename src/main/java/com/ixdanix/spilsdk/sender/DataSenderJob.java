/*
 * Posts each event as JSON to a backend address read from the manifest meta-data, inside a job
 * that the trigger runs with a Context. send keeps retrying transport and HTTP-status failures
 * with a doubling pause. It stops only when a reply arrives, when the reply or event JSON cannot
 * be handled, or when no address is set. A non-empty reply becomes a ResponseEvent posted to the
 * main looper. post makes one request per attempt and disconnects after each.
 */
package com.ixdanix.spilsdk.sender;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.github.airk.trigger.Trigger;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

/**
 * Sends an event to the game's backend as a job tagged with the event id. The backend's address
 * is the application meta-data "spilsdk_backend_url". An event that cannot be sent is tried again,
 * waiting longer each time, until it is sent or its job is cancelled. The reply reaches the
 * listener on the main thread.
 */
public class DataSenderJob {

    /**
     * The pause after the first failure; each later failure doubles it up to MAX_RETRY_DELAY,
     * giving 1000, 2000, 4000, 8000, 16000, 32000, then 60000 ms for every further attempt.
     */
    private static final long FIRST_RETRY_DELAY = 1000;
    private static final long MAX_RETRY_DELAY = 60000;

    public static void addJob(Trigger trigger, final Event event, final EventActionListener listener) {
        LoggingUtil.v("Called DataSenderJob.addJob(Trigger trigger, Event event, EventActionListener listener)");
        // The job captures the event and listener; the trigger supplies the Context when it runs
        // the job.
        trigger.schedule(event.getEventId(), new Trigger.Job() {
            @Override
            public void run(Context context) throws InterruptedException {
                // An InterruptedException from a retry pause leaves run, so interrupting the job's
                // thread ends the retries.
                send(context, event, listener);
            }
        });
    }

    static void send(Context context, Event event, final EventActionListener listener) throws InterruptedException {
        String backendUrl = backendUrl(context);
        // With no address the event is dropped at once, with no retry and no listener call.
        if (backendUrl == null) {
            LoggingUtil.e("No backend address: the application meta-data \"spilsdk_backend_url\" is missing.");
            return;
        }
        long delay = FIRST_RETRY_DELAY;
        while (true) {
            try {
                // A JSONException anywhere in this try, from serialising the event or parsing the
                // reply, ends the loop without a retry.
                String reply = post(backendUrl, event.toJSONString());
                LoggingUtil.d("Sent event " + event.getName());
                // An empty reply or a null listener still counts as sent; nothing is delivered.
                if (listener != null && reply.length() > 0) {
                    final ResponseEvent responseEvent = ResponseEvent.Build(reply);
                    // onResponse runs on the main thread whatever thread the job runs on.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(responseEvent);
                        }
                    });
                }
                return;
            } catch (JSONException e) {
                LoggingUtil.e("Unreadable reply to " + event.getName() + ": " + e.getMessage());
                return;
            } catch (IOException e) {
                // Non-2xx statuses arrive here as IOExceptions from post, so server errors are
                // retried just like network failures.
                LoggingUtil.w("Sending " + event.getName() + " failed (" + e.getMessage() + "), trying again in " + delay + " ms");
            }
            Thread.sleep(delay);
            // Example: after a 32000 ms pause the next one is min(64000, 60000) = 60000.
            delay = Math.min(delay * 2, MAX_RETRY_DELAY);
        }
    }

    private static String backendUrl(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData == null ? null : appInfo.metaData.getString("spilsdk_backend_url");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String post(String backendUrl, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(backendUrl).openConnection();
        try {
            // A stalled connect or read throws an IOException after 10 seconds, which send treats
            // as a failure to retry.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // Any status outside 200 to 299, e.g. 404 or 503, becomes an IOException before the
            // body is read.
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // The whole body is buffered and decoded as UTF-8; an empty body yields "", which send
            // does not deliver.
            return reply.toString("UTF-8");
        } finally {
            // The connection is released on every path, including when a status or stream error is
            // thrown.
            connection.disconnect();
        }
    }
}
