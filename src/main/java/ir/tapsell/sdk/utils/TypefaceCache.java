/*
 * Loads bundled fonts from the app's assets on first use and returns the same Typeface afterwards,
 * keyed by BundledFont in a synchronized weak-key map.
 */
package ir.tapsell.sdk.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class TypefaceCache {
    private static Map<BundledFont, Typeface> typefaceCache = Collections.synchronizedMap(new WeakHashMap<BundledFont, Typeface>());
    private static BundledFont currentFont = null;

    public static Typeface getTypeface(Context context, BundledFont font) {
        // The map is rebuilt if it is null, so a lookup never dereferences null.
        if(typefaceCache == null) typefaceCache = Collections.synchronizedMap(new WeakHashMap<BundledFont, Typeface>());

        Typeface typeface;
        typeface = typefaceCache.get(font);
        // With no context a miss returns null. A failed load is swallowed, also returns null and
        // is retried next call, because nothing is cached.
        if (typeface == null && context != null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), font.value + "");
                typefaceCache.put(font, typeface);
            }catch (Exception e){

            }
        }
        return typeface;
    }
}
