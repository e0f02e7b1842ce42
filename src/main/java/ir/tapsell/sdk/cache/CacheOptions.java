/*
 * Holds where downloads are cached (dir) and how many files may stay there (maxCount); with the
 * no-arg constructor dir is null and maxCount is 0.
 */
package ir.tapsell.sdk.cache;

import java.io.File;

public class CacheOptions {
    public File getDir() {
        return dir;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public File dir;
    public int maxCount;

    public CacheOptions() {
    }

    public CacheOptions(File cacheDir, int maxCount) {
        this.dir = cacheDir;
        this.maxCount = maxCount;
    }

}
