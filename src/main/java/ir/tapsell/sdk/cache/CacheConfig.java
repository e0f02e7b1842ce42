/*
 * Holds the cache download limit as static fields: a mode of 0 (set by reset), 1 (set by
 * setFixedSize) or 2 (set by setPercentage), plus a size limit and a percentage. Each getter reads
 * its value from DeviceIdProvider only on first use and keeps it in the field afterwards. Each
 * setter changes all three fields together and passes the same values to DeviceIdProvider.
 * getLimit packs the active mode and its value into a Pair, and Downloader reads that Pair while
 * it throttles.
 */
package ir.tapsell.sdk.cache;

import android.content.Context;
import android.util.Pair;

import ir.tapsell.sdk.DeviceIdProvider;

public class CacheConfig {

    /**
     * Null means the value has not been read yet; a non-null value is returned as is from then on.
     */
    private static Long sizeLimit = null;
    private static Long percentage = null;
    private static Integer mode = null;


    /**
     * Falls back to 100 when the provider has no value, which means no slowdown.
     */
    private static long getPercentage(Context context) {
        if (percentage == null) {
            percentage = DeviceIdProvider.getInstance().getLongOrDefault(context, 100);
        }
        return percentage;
    }

    /**
     * Falls back to Long.MAX_VALUE, which in practice means no cap.
     */
    private static long getSizeLimit(Context context) {
        if (sizeLimit == null) {
            sizeLimit = DeviceIdProvider.getInstance().getLong(context, Long.MAX_VALUE);
        }
        return sizeLimit;
    }

    /**
     * Falls back to 0, for which getLimit returns null.
     */
    private static int getMode(Context context) {
        if (mode == null) {
            mode = DeviceIdProvider.getInstance().getInt(context, 0);
        }
        return mode;
    }

    /**
     * Switches to mode 1 with the given size and resets the percentage to 100. A null context
     * changes nothing, including the static fields.
     */
    public static void setFixedSize(Context context, long size){
        if (context == null) return;
        sizeLimit = size;
        percentage = 100L;
        mode = 1;
        DeviceIdProvider.getInstance().setInt(context, 1);
        DeviceIdProvider.getInstance().setLong(context, size);
        DeviceIdProvider.getInstance().putLong(context, 100);
    }

    /**
     * Switches to mode 2 and lifts the size cap to Long.MAX_VALUE, so only the percentage applies.
     */
    public static void setPercentage(Context context, int percentage) {
        if (context == null) return;
        long p = percentage;
        // Clamped to the range 10..100; 5 becomes 10 and 150 becomes 100.
        if (p < 10) p = 10;
        else if (p > 100) p = 100;
        sizeLimit = Long.MAX_VALUE;
        CacheConfig.percentage = p;
        mode = 2;
        DeviceIdProvider.getInstance().setInt(context, 2);
        DeviceIdProvider.getInstance().setLong(context, Long.MAX_VALUE);
        DeviceIdProvider.getInstance().putLong(context, p);
    }

    /**
     * Switches back to mode 0 with both values at their defaults, so getLimit returns null
     * afterwards.
     */
    public static void reset(Context context) {
        if (context == null) return;
        sizeLimit = Long.MAX_VALUE;
        percentage = 100L;
        mode = 0;
        DeviceIdProvider.getInstance().setInt(context, 0);
        DeviceIdProvider.getInstance().setLong(context, Long.MAX_VALUE);
        DeviceIdProvider.getInstance().putLong(context, 100);
    }

    /**
     * Returns (1, sizeLimit) for mode 1 or (2, percentage) for mode 2. It returns null for any
     * other mode and for a null context.
     */
    public static Pair<Integer,Long> getLimit(Context context) {
        if (context == null) return null;
        if (getMode(context) == 1) {
            return new Pair<>(1, getSizeLimit(context));
        } else if (getMode(context) == 2) {
            return new Pair<>(2, getPercentage(context));
        } else {
            return null;
        }
    }
}
