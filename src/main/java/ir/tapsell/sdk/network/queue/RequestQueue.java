/*
 * Keeps a file-backed list of pending NetworkRequests and sends them one at a time on a background
 * worker until the list is empty. enqueue adds a request, rewrites the queue file and makes sure
 * the worker runs, while loadQueue rebuilds the static list from that file. After each attempt the
 * worker either drops the request or moves it to the front and pauses for a minute. getInstance
 * shares one queue across callers.
 */
package ir.tapsell.sdk.network.queue;

import android.content.Context;

import ir.tapsell.sdk.cache.JsonStorage;
import ir.tapsell.sdk.log.CrashReporter;
import ir.tapsell.sdk.network.http.ApiClient;
import ir.tapsell.sdk.network.http.AuthManager;
import ir.tapsell.sdk.network.http.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

public class RequestQueue {

    private static RequestQueue instance = null;
    /**
     * If acquire is interrupted, the error is reported and creation still goes ahead.
     */
    private static final Semaphore instanceLock = new Semaphore(1);
    private static File queueFile = null;

    /**
     * loadQueue replaces this list wholesale. Adds and removes elsewhere go through queueLock,
     * while the worker's size checks and get run without it.
     */
    static List<NetworkRequest> queuedRequests;

    static final Object queueLock = new Object();
    /**
     * True while a worker thread runs. It is set inside the synchronized ensureWorkerStarted but
     * cleared by the worker itself.
     */
    volatile boolean started = false;
    ExecutorService executor = Executors.newSingleThreadExecutor();



    /**
     * The unlocked null test skips the semaphore once the queue exists. The second test stops a
     * thread that waited on the lock from building another queue.
     */
    public static RequestQueue getInstance(Context context) {
        if (instance == null) {
            try {
                instanceLock.acquire();
            } catch (InterruptedException e) {
                CrashReporter.report(e);
            }

            if (instance == null) {
                instance = new RequestQueue(context);
            }

            instanceLock.release();
        }
        return instance;
    }

    private RequestQueue(Context context) {
        // Loading first lets the worker start on any requests already in the queue file.
        loadQueue(context);
        ensureWorkerStarted(context);
    }

    private static File getQueueFile(Context context) {
        File queueParentFile = context.getDir("Requests", 0);
        if (!queueParentFile.exists()) {
            queueParentFile.mkdirs();
        }
        return new File(queueParentFile, "QueuedRequests.sr");
    }


    public synchronized void loadQueue(Context context) {
        if (queueFile == null) {
            queueFile = getQueueFile(context);
        }

        if (queueFile.getParentFile() != null && !queueFile.getParentFile().exists()) {
            queueFile.getParentFile().mkdirs();
        }
        NetworkRequest[] loadedRequests = null;
        try {
            // A missing or unreadable file leaves loadedRequests null, which yields an empty
            // queue.
            loadedRequests = JsonStorage.readArray(context, queueFile, NetworkRequest[].class);
        } catch (Throwable ignored) {
        }

        // This is a fresh list on every call, so requests held only in memory and never saved are
        // dropped.
        queuedRequests = Collections.synchronizedList(new ArrayList<NetworkRequest>());
        if (loadedRequests != null)
            for (int i = 0; i < loadedRequests.length; i++) {
                queuedRequests.add(loadedRequests[i]);
            }
    }

    public void enqueue(final Context context, NetworkRequest request) {
        try {
            if (request != null && context != null) {

                synchronized (queueLock) {
                    // If the lazy load fails, an empty list is used instead so the add below still
                    // works.
                    if (queuedRequests == null) {
                        try {
                            loadQueue(context);
                        } catch (Throwable t) {
                            queuedRequests = Collections.synchronizedList(new ArrayList<NetworkRequest>());
                            CrashReporter.report(t);
                        }
                    }
                }

                synchronized (queueLock) {
                    queuedRequests.add(request);
                }

                try {
                    // The queue is saved straight after adding so the request is in the file if
                    // the process restarts. A failed save is only reported.
                    saveQueue(context);
                } catch (Throwable t) {
                    CrashReporter.report(t);
                }
            }
        } catch (Throwable t) {
            CrashReporter.report(t);
        }
        // This runs even for a null request or context, so any enqueue call restarts a stopped
        // worker.
        ensureWorkerStarted(context);
    }

    synchronized final void saveQueue(Context context) throws Throwable {
        if (queueFile == null) {
            queueFile = getQueueFile(context);
        }
        synchronized (queueLock) {
            if (queuedRequests == null) {
                queuedRequests = Collections.synchronizedList(new ArrayList<NetworkRequest>());
            }
            // An empty queue deletes the file instead of writing an empty array, and a later load
            // then starts empty.
            if (queuedRequests.size() == 0) {
                queueFile.delete();
                return;
            }

            JsonStorage.writeList(context, queueFile, queuedRequests);
        }
    }

    /**
     * Synchronized, so two callers at once start one worker.
     */
    private synchronized void ensureWorkerStarted(final Context context) {
        if (queuedRequests == null) {
            loadQueue(context);
        }

        if (started) return;
        started = true;

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Each pass submits one attempt and blocks on its result, so a failure delays
                // every later send by a minute.
                while (queuedRequests.size() > 0) {
                    //execute last item
                    try {
                        Future<Boolean> read = executor.submit(new Callable<Boolean>() {
                            @Override
                            public Boolean call() {
                            try {
                                if (queuedRequests != null && queuedRequests.size() > 0) {
                                    // Takes the last element, so the newest request goes first.
                                    // For example, with [A, B, C], C is sent; if it fails, the
                                    // list becomes [C, A, B] and B is next.
                                    NetworkRequest request = queuedRequests.get(queuedRequests.size() - 1);
                                    Response response = ApiClient.execute(context, request);

                                    //retry after renew token in case of unAuthorized
                                    //execute again
                                    if (response != null && response.getStatusCode() != null && response.getStatusCode() == 401) {
                                        // A 401 gets one synchronous token renewal and one resend.
                                        // A second 401 falls through to the failure branch.
                                        AuthManager.getInstance().renewToken(context);// renew token sync
                                        response = ApiClient.execute(context, request);
                                    }

                                    //if succeed or obviously failed
                                    if (response != null && (response.isSuccess() || response.getStatusCode() == 500 || response.getStatusCode() == -1)) {
                                        // Success, 500 or -1 ends the request: it is removed and
                                        // the file rewritten, so those codes are never retried.
                                        synchronized (queueLock) {
                                            queuedRequests.remove(request);
                                        }
                                        try {
                                            saveQueue(context);
                                        } catch (Throwable t) {
                                            CrashReporter.report(t);
                                        }
                                        return true;

                                    } else {
                                        // Remove then add moves the failed request to the front,
                                        // so the others are picked before it after the wait.
                                        synchronized (queueLock) {
                                            queuedRequests.remove(request);
                                            queuedRequests.add(0, request);
                                        }
                                        try {
                                            saveQueue(context);
                                        } catch (Throwable t) {
                                            CrashReporter.report(t);
                                        }
                                        // A null response also lands here, which keeps the request
                                        // queued for a later pass.
                                        return false; // wait and try again
                                    }
                                }
                                return true;
                            } catch (Throwable t) {
                                CrashReporter.report(t);
                            }
                            // An exception during the attempt counts as a failure and leads to the
                            // one-minute wait.
                            return false;
                            }
                        });

                        if (!read.get()) {
                            try {
                                Thread.sleep(60000);
                            } catch (Throwable t) {
                                CrashReporter.report(t);
                            }
                        }

                    } catch (Throwable t) {
                        CrashReporter.report(t);
                    }
                }
                started = false;
                // A request added while the loop was ending found started still set.
                if (queuedRequests.size() > 0) ensureWorkerStarted(context);
            }
        }).start();
    }
}
