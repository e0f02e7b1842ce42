/*
 * Accumulates download throughput in one shared instance. Downloader enables it and feeds it
 * samples, and reads getSpeed to decide whether to throttle.
 */
package ir.tapsell.sdk.cache;

public class DownloadStats {
    private static final Object lock = new Object();
    private static DownloadStats instance;
    private boolean enabled;
    private long totalBytes;
    private long speed;
    private long totalSleepTime;
    private long totalElapsed;

    public DownloadStats() {
        // -1 until the first sample, so callers can test speed > 0 before relying on it.
        speed = -1;
        enabled = false;
        totalBytes = 0;
        totalSleepTime = 0;
        totalElapsed = 0;
    }

    public static DownloadStats getInstance() {
        if (instance == null)
        synchronized (lock) {
            if (instance == null) {
                instance = new DownloadStats();
            }
        }
        return instance;
    }

    public long getSpeed() {
        return this.speed;
    }

    public void enable() {
        this.enabled = true;
    }

    /**
     * Samples are dropped until enable has been called; the totals keep growing across downloads.
     * Example: 102400 bytes over 2000 ms of which 1000 ms was sleep gives 102400 bytes per second.
     */
    public synchronized void addSample(int bytes, long elapsed, long sleepTime) {
        if (!enabled) return;
        totalBytes += bytes;
        totalSleepTime += sleepTime;
        totalElapsed += elapsed;
        // bytes per second, not counting the time spent sleeping for throttling; samples within
        // the same millisecond count as one
        this.speed = totalBytes * 1000 / Math.max(1, totalElapsed - totalSleepTime);
    }
}
