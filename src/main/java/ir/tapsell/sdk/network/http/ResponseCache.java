/*
 * Lazily creates one process-wide map from URL to Response. A semaphore guards creation and the
 * instance is checked again after acquiring. An interrupted acquire is passed to CrashReporter,
 * and creation still continues.
 */
package ir.tapsell.sdk.network.http;

import ir.tapsell.sdk.log.CrashReporter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class ResponseCache {
    private final Map<String, Response> responses;
    private static ResponseCache instance;
    private static final Semaphore lock = new Semaphore(1);

    public static ResponseCache getInstance() {
        if (instance == null) {
            try {
                lock.acquire();
            } catch (Throwable throwable) {
                CrashReporter.report(throwable);
            }
            if (instance == null) {
                instance = new ResponseCache();
            }
            lock.release();
        }
        return instance;
    }

    private ResponseCache() {
        // A synchronized wrapper, so single get and put calls from different threads do not
        // corrupt the HashMap.
        responses = Collections.synchronizedMap(
                new HashMap<String, Response>());
    }

    /**
     * Looks up the exact URL string and returns null when nothing is stored under it.
     */
    public Response getResponse(String url) {
        return responses.get(url);
    }

}
