package ir.tapsell.sdk.utils;

import com.google.gson.Gson;

/**
 * The one Gson the platform payloads are written with.
 */
public class GsonHelper {

    private static final Gson gson = new Gson();

    public static Gson getCustomGson() {
        return gson;
    }
}
