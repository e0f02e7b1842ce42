package com.ixdanix.spilsdk.utils.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the game config as one raw JSON string under the "GameConfig" key in the app's
 * package-named shared preferences, and falls back to a bundled default asset when nothing is
 * stored yet.
 */
public class ConfigUtil {
    /**
     * Process the raw JSON config data string into the the current storage
     *
     * @param configJSON raw JSON
     * @param context    current context of the application.
     */
    public static void processConfigJSON(String configJSON, Context context) {
        LoggingUtil.v("Called ConfigUtil.processConfigJSON(String configJSON, Context context)");
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        // A null string leaves the stored config as it was. Any other string replaces it without
        // being parsed, so invalid JSON is stored and only fails later on read.
        if (configJSON != null) {
            prefs.edit().putString("GameConfig", configJSON).apply();
        }
    }

    /**
     * Request the current configuration settings for this app from the Ixdanix server.
     * The call itself does not return the response.
     *
     * @param context current context of the application.
     */
    public static void requestConfig(Context context) {
        LoggingUtil.v("Called ConfigUtil.requestConfig(Context context)");
        Event event = new Event();
        event.setName("requestConfig");
        // The config reaches the app only through the event response path; this method returns
        // nothing.
        SpilSdk.getInstance(context).trackEvent(event, null);
    }

    /**
     * Get back the value connected to the given key
     *
     * @param key     item to search the value on
     * @param context current context of the application.
     * @return the value belonging to the key or null when not found
     */
    public static String getConfigValue(String key, Context context) {
        LoggingUtil.v("Called ConfigUtil.getConfigValue(String key, Context context)");

        String config = null;
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        // A stored config is used as it stands. The asset default is read only while the key is
        // absent, not when the stored JSON fails to parse.
        config = prefs.getString("GameConfig", null);
        if (config != null) {
            try {
                JSONObject cfg = new JSONObject(config);
                // getString throws JSONException for a missing key. That is caught below, so a
                // missing key and a malformed config both end in null.
                return cfg.getString(key);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            config = loadConfigFromAssets(context);
            if (config != null) {
                // Stores the asset default on first read, so later calls skip the asset and read
                // shared preferences.
                prefs.edit().putString("GameConfig", config).apply();
                try {
                    JSONObject cfg = new JSONObject(config);
                    return cfg.getString(key);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return null;

    }

    /**
     * Get back the full JSON object for the current app as String
     *
     * @param context current context of the application.
     * @return the current configuration in JSON string format
     */
    public static String getConfigAll(Context context) {
        LoggingUtil.v("Called ConfigUtil.getConfigAll(Context context)");

        String config = null;
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        config = prefs.getString("GameConfig", null);
        if (config != null) {
            try {
                JSONObject cfg = new JSONObject(config);
                // Parsing and then re-serialising fails on invalid JSON, giving null instead of a
                // broken string. The result can differ in spacing from the stored text.
                return cfg.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            config = loadConfigFromAssets(context);
            if (config != null) {
                prefs.edit().putString("GameConfig", config).apply();
                try {
                    JSONObject cfg = new JSONObject(config);
                    return cfg.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return null;
    }

    /**
     * Returns null if the asset cannot be opened or read.
     */
    private static String loadConfigFromAssets(Context context) {
        LoggingUtil.v("Called ConfigUtil.loadConfigFromAssets(Context context)");

        String json = null;
        try {
            InputStream is = context.getAssets().open("defaultGameConfig.json");

            // available() is used as the whole file size, and one read() call is expected to fill
            // the buffer; the byte count it returns is not checked.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();

        }
        return json;

    }
}
