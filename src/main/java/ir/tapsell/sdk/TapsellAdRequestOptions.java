package ir.tapsell.sdk;

/**
 * How a requested ad is to be shown: cache type 1 downloads its video first, 2 streams it.
 */
public class TapsellAdRequestOptions {
    private final int cacheType;

    public TapsellAdRequestOptions(int cacheType) {
        this.cacheType = cacheType;
    }

    public int getCacheType() {
        return cacheType;
    }
}
