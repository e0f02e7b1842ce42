package ir.tapsell.sdk.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * One lock per key. A key locked by one thread may be unlocked by another.
 */
public class KeyedLocks {
    private final Map<String, Semaphore> locks = new HashMap<>();

    private synchronized Semaphore get(String key) {
        Semaphore semaphore = locks.get(key);
        if (semaphore == null) {
            semaphore = new Semaphore(1);
            locks.put(key, semaphore);
        }
        return semaphore;
    }

    public void lock(String key) throws InterruptedException {
        get(key).acquire();
    }

    public void unlock(String key) {
        get(key).release();
    }
}
