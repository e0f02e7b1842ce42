/*
 * Builds the default CacheOptions: a "videos" folder under the app's files directory, trimmed to
 * 10 files. Returns null and logs when the context is null.
 */
package ir.tapsell.sdk.cache;

import android.content.Context;

import ir.tapsell.sdk.log.Logger;

import java.io.File;

public class CacheOptionsFactory {

    public static CacheOptions create(Context context) {
        if (context == null) {
            Logger.logError("null context for cache options");
            return null;
        }
        return new CacheOptions(new File(context.getFilesDir(), "videos"), 10);
    }

}
