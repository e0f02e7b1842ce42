/*
 * Downloads a URL into a cache directory on a pool of 4 threads. fetch holds a per-URL key from
 * keyLocks and returns an already cached file without downloading. Otherwise it streams the URL
 * into a "Temp"-prefixed file and renames that file to the final name when done. The stream is
 * slowed according to the speed in DownloadStats and the limit in CacheConfig. With a listener,
 * the result arrives through its callbacks and fetch returns null at once; without one, the caller
 * blocks until the download ends. After a successful download the directory is trimmed to maxCount
 * files.
 */
package ir.tapsell.sdk.cache;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;

import ir.tapsell.sdk.log.CrashReporter;
import ir.tapsell.sdk.log.Logger;
import ir.tapsell.sdk.network.http.AuthManager;
import ir.tapsell.sdk.utils.ConnectivityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

public class Downloader {
    private static Downloader instance = null;
    /**
     * The semaphore guards creation of the single instance; lock serialises calls into
     * keyLocks.lock.
     */
    private static final Semaphore semaphore = new Semaphore(1);
    private static final Object lock = new Object();
    private ExecutorService executor = Executors.newFixedThreadPool(4);
    KeyedLocks keyLocks = new KeyedLocks();


    private Downloader() {

    }

    public static Downloader getInstance() {
        if (instance == null) {
            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
                CrashReporter.report(e);
            }
            if (instance == null) {
                instance = new Downloader();
            }
            semaphore.release();
        }
        return instance;
    }

    /**
     * Always passes force as false, so a file that already exists under fileName is handed back
     * without downloading.
     */
    public void download(final Context context, final String url, final CacheOptions cacheOptions, final String fileName, final DownloadListener listener) {
        fetch(context, url, fileName, cacheOptions.getDir(), false, cacheOptions.getMaxCount(), listener);
    }

    private File fetch(final Context context, final String url, final String fileName, final File cacheDir,
                       boolean force, final int maxCount, final DownloadListener listener) {
        // Any missing argument ends the request with onError before a key is taken.
        if (context == null || url == null || fileName == null || cacheDir == null) {
            if (listener != null) listener.onError(url);
            return null;
        }

        synchronized (lock) {
            try {
                // Takes the key for this URL; the early returns below and the worker thread
                // release it with keyLocks.unlock.
                keyLocks.lock(url);
            } catch (InterruptedException e) {
                CrashReporter.report(e);
            }
        }

        if (!cacheDir.exists()) cacheDir.mkdirs();
        final File output = new File(cacheDir, fileName);
        // A download starts only when the file is missing, or when force is set and the device is
        // online.
        if (output.exists() && !(force && ConnectivityUtils.isOnline(context))) {
            keyLocks.unlock(url);
            if (listener != null) listener.onComplete(url, output);
            return output;
        }

        // When AuthManager is not ready, nothing is downloaded and the listener gets onNoNetwork.
        if (!AuthManager.getInstance().isReady(context)) {
            keyLocks.unlock(url);
            if (listener != null) listener.onNoNetwork(url);
            return null;
        }

        final DownloadStats stats = DownloadStats.getInstance();

        // Bytes go to a temporary name first, so an unfinished download is never found under the
        // final name; a leftover from an earlier attempt is removed first.
        final File file = new File(cacheDir, "Temp" + fileName);
        if (file.isFile()) {
            file.delete();
        }

        Future<File> future = executor.submit(new Callable<File>() {
            @Override
            public File call() {
                Logger.logError("File submitted for download.");
                InputStream inputStream = null;
                FileOutputStream out = null;
                // Up to 3 attempts; each failed attempt deletes the temporary file and closes its
                // streams before the next try.
                for (int i = 0; i < 3; i++) {
                    try {
                        URL mediaUrl = new URL(url);
                        URLConnection conn = mediaUrl.openConnection();
                        // Allows 240 seconds to connect and up to one hour between reads.
                        conn.setConnectTimeout(240 * 1000);
                        conn.setReadTimeout(1000 * 60 * 60);
                        conn.setRequestProperty("connection", "close");
                        conn.connect();
                        conn.getContentLength();
                        inputStream = conn.getInputStream();
                        out = new FileOutputStream(file);
                        byte data[] = new byte[2048];
                        int count = 0;
                        stats.enable();
                        long sampleTime = SystemClock.elapsedRealtime();
                        long timeStart = sampleTime;
                        int sampleStart = 0;
                        int total = 0;
                        count = inputStream.read(data);
                        total += count;
                        long sleepTime = 0;
                        while (count >= 0) {
                            // An interrupted worker closes both streams and reports onError
                            // instead of continuing.
                            if (Thread.currentThread().isInterrupted()) {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (Throwable t) {
                                        CrashReporter.report(t);
                                    }
                                    inputStream = null;
                                }
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (Throwable t) {
                                        CrashReporter.report(t);
                                    }
                                    out = null;
                                }
                                listener.onError(url);
                                return null;
                            }
                            out.write(data, 0, count);
                            count = inputStream.read(data);
                            total += count;
                            // Sends a sample to DownloadStats about every 50 KiB, including the
                            // sleep added since the previous sample, so the speed excludes
                            // throttling pauses.
                            if (total - sampleStart > 50 * 1024) {
                                stats.addSample(total - sampleStart, SystemClock.elapsedRealtime() - sampleTime, sleepTime);
                                sleepTime = 0;
                                sampleStart = total;
                                sampleTime = SystemClock.elapsedRealtime();
                            }
                            long now = SystemClock.elapsedRealtime();
                            // Throttle the download according to the configured cache limit
                            if (now - timeStart > 100) {
                                long speed = stats.getSpeed();
                                if (speed > 0) {
                                    Pair<Integer,Long> limit = CacheConfig.getLimit(context);
                                    long percent = -1;
                                    if (limit != null && limit.first != 0) {
                                        if (limit.first == 2) {
                                            percent = limit.second;
                                        } else if (limit.first == 1) {
                                            // For mode 1 the limit is compared to the measured
                                            // speed in bytes per second. Example: a limit of 500
                                            // and a speed of 1000 give 50 percent; a limit at or
                                            // above the speed gives 100.
                                            percent = 100 * (limit.second > speed ? speed : limit.second) / speed;
                                        }
                                        // Clamped to 10..100, so the download is never slowed to
                                        // below a tenth of its speed.
                                        if (percent < 10) {
                                            percent = 10;
                                        } else if (percent > 100) {
                                            percent = 100;
                                        }
                                        if (percent < 100) {
                                            // Sleeps long enough that the time spent reading is
                                            // the given percentage of the total. Example: 200 ms
                                            // of reading at 50 percent sleeps 200 ms; at 10
                                            // percent it sleeps 1800 ms.
                                            long pause = (now - timeStart) * (100 - percent) / percent;
                                            try {
                                                sleepTime += pause;
                                                Thread.sleep(pause);
                                            } catch (Throwable t) {
                                                CrashReporter.report(t);
                                            }
                                        }
                                    }
                                }
                                timeStart = SystemClock.elapsedRealtime();
                            }
                        }

                        try {
                            out.flush();
                            out.close();
                        } catch (Throwable t) {
                            CrashReporter.report(t);
                        }

                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Throwable t) {
                                CrashReporter.report(t);
                            }
                            inputStream = null;
                        }

                        // The rename publishes the finished file under its final name.
                        file.renameTo(output);
                        // With a listener, the worker releases the key and trims the cache before
                        // reporting success; without one, the calling thread does both after
                        // future.get.
                        if (listener != null) {
                            keyLocks.unlock(url);
                            if (maxCount != 0) FileUtils.trimFiles(cacheDir, maxCount);
                            listener.onComplete(url, output);
                        }
                        return output;
                    } catch (Throwable e) {
                        CrashReporter.report(e);
                        try {
                            file.delete();
                        } catch (Throwable t) {
                            CrashReporter.report(t);
                        }

                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Throwable t) {
                                CrashReporter.report(t);
                            }
                            inputStream = null;
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Throwable t) {
                                CrashReporter.report(t);
                            }
                            out = null;
                        }
                        CrashReporter.report(e);
                    }
                }
                // Reached only when all 3 attempts failed.
                if (listener != null) {
                    keyLocks.unlock(url);
                    listener.onError(url);
                }
                return null;
            }
        });

        File result = null;

        // Without a listener this thread waits for the result, and the key is released once the
        // download has ended.
        if (listener == null) {
            try {
                result = future.get();
            } catch (InterruptedException e) {
                CrashReporter.report(e);
            } catch (ExecutionException e) {
                CrashReporter.report(e);
            }
            keyLocks.unlock(url);
            if (result != null && maxCount != 0) FileUtils.trimFiles(cacheDir, maxCount);
            return result;
        }
        return null;
    }

}
