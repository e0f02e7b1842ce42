/*
 * Keeps one process-wide map from request code to PermissionCallback, reached through a lazily
 * created singleton. PermissionDialogFragment and PermissionSettingsListener fetch the registry
 * and call notifyGranted, notifyDenied or notifyDismissed with their request code. Each of those
 * calls forwards to the callback stored under that code. A callback has to be registered before
 * the matching notify call, or the event has no receiver.
 */
package ir.tapsell.sdk.listener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import ir.tapsell.sdk.log.CrashReporter;

public class DialogCallbackRegistry {
    /**
     * Keyed by request code; a code registered again replaces its callback.
     */
    private final Map<Integer, PermissionCallback> callbacks = Collections.synchronizedMap(new HashMap<Integer, PermissionCallback>());

    /**
     * The semaphore has a single permit, so only one thread at a time runs the inner null check
     * and the constructor.
     */
    private static final Semaphore lock = new Semaphore(1);
    private static DialogCallbackRegistry instance = null;

    public static DialogCallbackRegistry getInstance() {
        // The outer check skips the semaphore once the instance exists. The inner check stops a
        // thread that waited on the semaphore from replacing the instance the first thread built.
        if (instance == null) {
            try {
                lock.acquire();
            } catch (Throwable e) {
                CrashReporter.report(e);
            }
            if (instance == null) {
                instance = new DialogCallbackRegistry();
            }
            lock.release();
        }
        return instance;

    }

    public void register(Integer requestCode, PermissionCallback listener) {
        callbacks.put(requestCode, listener);
    }

    /**
     * An unknown request code is silently ignored.
     */
    public void notifyGranted(Integer requestCode) {
        if (callbacks.containsKey(requestCode)) {
            callbacks.get(requestCode).onGranted();
        }
    }

    /**
     * Uses the same lookup as notifyGranted, but calls onDenied.
     */
    public void notifyDenied(Integer requestCode) {
        if (callbacks.containsKey(requestCode)) {
            callbacks.get(requestCode).onDenied();
        }
    }

    /**
     * Uses the same lookup again, but calls onDismissed.
     */
    public void notifyDismissed(Integer requestCode) {
        if (callbacks.containsKey(requestCode)) {
            callbacks.get(requestCode).onDismissed();
        }
    }
}
