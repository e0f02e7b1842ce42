/*
 * Keeps the SDK's persisted settings and queues behind one process-wide instance from getInstance.
 * Single values go through prefs, which also records the application context from any non-null
 * context, so later calls may pass null. Lists are read and written whole as JSON files under the
 * app-private TapsellData directory through readArray and writeList. Each list update reads the
 * file, changes a copy and writes it back while holding the instance lock, so concurrent adds and
 * removals on the shared instance cannot drop each other's changes.
 */
package ir.tapsell.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import ir.tapsell.sdk.cache.JsonStorage;
import ir.tapsell.sdk.log.CrashReporter;
import ir.tapsell.sdk.model2.ProgressInfo;
import ir.tapsell.sdk.model2.StateRecord;
import ir.tapsell.sdk.model2.SuggestionInfo;
import ir.tapsell.sdk.network.requestmodels.FinalStatesRequest;
import ir.tapsell.sdk.network.requestmodels.SuggestionState;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * The SDK's stored state: the app key, the settings, the ids and token the server gave, the
 * suggestions whose installs are tracked, the states and progress still to report, the action
 * history and the cache limits. Single values live in shared preferences, lists in JSON files. It
 * keeps the application context for callers that have none.
 */
public class DeviceIdProvider {

    /**
     * Name of the one preferences file that holds every single-valued setting below.
     */
    private static final String PREFS = "tapsell_sdk";
    private static DeviceIdProvider instance;
    /**
     * Refreshed by every call that passes a non-null context; calls made with a null context rely
     * on a value kept from an earlier call.
     */
    private Context appContext;

    /**
     * Lazily created singleton. It is synchronized so two first callers on different threads end
     * up with the same instance and so share its lock and kept context.
     */
    public static synchronized DeviceIdProvider getInstance() {
        if (instance == null) {
            instance = new DeviceIdProvider();
        }
        return instance;
    }

    /**
     * Synchronized so updating appContext and reading it happen together. Storing the application
     * context rather than the caller's avoids holding on to an activity.
     */
    private synchronized SharedPreferences prefs(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Calls prefs only for its side effect of setting appContext, which getDir then needs.
     */
    private File file(Context context, String name) {
        prefs(context);
        return new File(appContext.getDir("TapsellData", Context.MODE_PRIVATE), name);
    }

    /**
     * Any failure, including a parse error, is reported and gives null. Callers pass the result
     * through list, which turns null into an empty list.
     */
    private synchronized <T> T[] readArray(Context context, String name, Class<T[]> arrayClass) {
        try {
            File file = file(context, name);
            return JsonStorage.readArray(appContext, file, arrayClass);
        } catch (Throwable t) {
            CrashReporter.report(t);
            return null;
        }
    }

    /**
     * An empty list deletes the file instead of writing an empty array. A failed write is only
     * reported, so the caller cannot tell that the data was not saved.
     */
    private synchronized <T> void writeList(Context context, String name, List<T> list) {
        try {
            File file = file(context, name);
            if (list.isEmpty()) {
                file.delete();
            } else {
                JsonStorage.writeList(appContext, file, list);
            }
        } catch (Throwable t) {
            CrashReporter.report(t);
        }
    }

    /**
     * Stores the app key the developer was given.
     */
    public void initialize(Context context, String appKey) {
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        prefs(context).edit().putString("appKey", appKey).apply();
    }

    public String getAppKey(Context context) {
        return prefs(context).getString("appKey", null);
    }

    /**
     * Reads the same stored key as getAppKey.
     */
    public String getDeveloperKey(Context context) {
        return getAppKey(context);
    }

    public void setDebugMode(Context context, boolean debugMode) {
        prefs(context).edit().putBoolean("debugMode", debugMode).apply();
    }

    public boolean isDebugMode(Context context) {
        return prefs(context).getBoolean("debugMode", false);
    }

    /**
     * The debug flag; a null context reads it through the kept application context, or gives null
     * before there is one.
     */
    public Boolean getBoolean(Context context) {
        // prefs(null) works only through a kept context, so with neither a context nor a kept one
        // this returns null instead of reading.
        if (context == null && appContext == null) {
            return null;
        }
        return isDebugMode(context);
    }

    public void setAppUserId(Context context, String appUserId) {
        prefs(context).edit().putString("appUserId", appUserId).apply();
    }

    public String getAppUserId(Context context) {
        return prefs(context).getString("appUserId", null);
    }

    public String getCustomerUserId(Context context) {
        return getAppUserId(context);
    }

    public void setAutoHandlePermissions(Context context, boolean autoHandle) {
        prefs(context).edit().putBoolean("autoHandlePermissions", autoHandle).apply();
    }

    public boolean isAutoHandlePermissions(Context context) {
        // Defaults to true when the developer never set it.
        return prefs(context).getBoolean("autoHandlePermissions", true);
    }

    /**
     * The id the server gave this user.
     */
    public String getUserId(Context context) {
        return prefs(context).getString("tapsellUserId", null);
    }

    public void setUserId(Context context, String userId) {
        prefs(context).edit().putString("tapsellUserId", userId).apply();
    }

    public String getAccessToken(Context context) {
        return prefs(context).getString("accessToken", null);
    }

    public void setAccessToken(Context context, String accessToken) {
        // commit writes synchronously, unlike the other setters, so the token is on disk before
        // this returns.
        prefs(context).edit().putString("accessToken", accessToken).commit();
    }

    /**
     * A stable id for this device: its Android id, or one made up once and kept.
     */
    public synchronized String getDeviceId(Context context) {
        // Synchronized so two first calls cannot each make and store a different random id.
        SharedPreferences prefs = prefs(context);
        String deviceId = prefs.getString("deviceId", null);
        if (deviceId == null) {
            // Read only when nothing is stored yet. After the first store the saved value is
            // returned, even if the system id changes later.
            deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
            }
            prefs.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }

    /* The cache limit: its mode, its size and its percentage. */

    public int getInt(Context context, int defaultValue) {
        // The three cache values take their defaults from the caller, because nothing here stores
        // one until the matching setter runs.
        return prefs(context).getInt("cacheMode", defaultValue);
    }

    public void setInt(Context context, int value) {
        prefs(context).edit().putInt("cacheMode", value).apply();
    }

    public long getLong(Context context, long defaultValue) {
        return prefs(context).getLong("cacheSize", defaultValue);
    }

    public void setLong(Context context, long value) {
        prefs(context).edit().putLong("cacheSize", value).apply();
    }

    public long getLongOrDefault(Context context, long defaultValue) {
        return prefs(context).getLong("cachePercent", defaultValue);
    }

    public void putLong(Context context, long value) {
        prefs(context).edit().putLong("cachePercent", value).apply();
    }

    /* Suggestions whose tracked installs are still to be reported. */

    public SuggestionInfo[] getSuggestions(Context context) {
        return readArray(context, "suggestions.json", SuggestionInfo[].class);
    }

    public synchronized void addSuggestions(Context context, List<SuggestionInfo> suggestions) {
        // Read, append and write happen under the instance lock. The new items are appended as
        // they are, so an id that is already stored appears twice.
        List<SuggestionInfo> all = list(getSuggestions(context));
        all.addAll(suggestions);
        writeList(context, "suggestions.json", all);
    }

    /**
     * A suggestion whose install was reported is not tracked any more.
     */
    public synchronized void saveReportedSuggestion(Context context, UUID suggestionId) {
        List<SuggestionInfo> all = list(getSuggestions(context));
        for (Iterator<SuggestionInfo> it = all.iterator(); it.hasNext(); ) {
            SuggestionInfo suggestion = it.next();
            // Null entries left in the file are dropped in the same pass as the matching one.
            if (suggestion == null || suggestionId.equals(suggestion.getSuggestionId())) {
                it.remove();
            }
        }
        writeList(context, "suggestions.json", all);
    }

    public Long getLastSuggestionSync(Context context) {
        SharedPreferences prefs = prefs(context);
        // Returns null, not 0, when no sync was ever recorded, so callers can tell that apart from
        // a real time.
        return prefs.contains("lastSuggestionSync") ? prefs.getLong("lastSuggestionSync", 0) : null;
    }

    public void setLastSuggestionSync(Context context, long time) {
        prefs(context).edit().putLong("lastSuggestionSync", time).apply();
    }

    /* The final state of each suggestion, and the shown ones' progress, still to report. */

    public synchronized FinalStatesRequest getFinalStates(Context context) {
        FinalStatesRequest finalStates = new FinalStatesRequest();
        // A missing or unreadable file gives a request with an empty, non-null states list.
        finalStates.setStates(list(readArray(context, "finalStates.json", SuggestionState[].class)));
        return finalStates;
    }

    public synchronized void saveFinalStates(Context context, FinalStatesRequest finalStates) {
        // Saving a request whose list is empty deletes the file.
        writeList(context, "finalStates.json", finalStates.getStates());
    }

    /**
     * Both calls go through the same lock, so no add can slip in between the read and the write.
     */
    public synchronized void removeFinalStates(Context context, String[] suggestionIds) {
        FinalStatesRequest finalStates = getFinalStates(context);
        finalStates.removeStates(suggestionIds);
        saveFinalStates(context, finalStates);
    }

    public synchronized List<ProgressInfo> getDoneSuggestions(Context context) {
        return list(readArray(context, "doneSuggestions.json", ProgressInfo[].class));
    }

    public synchronized void addDoneSuggestion(Context context, ProgressInfo progressInfo) {
        List<ProgressInfo> done = getDoneSuggestions(context);
        done.add(progressInfo);
        writeList(context, "doneSuggestions.json", done);
    }

    /**
     * A null array returns early without touching the file.
     */
    public synchronized void removeDoneSuggestions(Context context, String[] suggestionIds) {
        if (suggestionIds == null) {
            return;
        }
        List<String> ids = Arrays.asList(suggestionIds);
        List<ProgressInfo> done = getDoneSuggestions(context);
        for (Iterator<ProgressInfo> it = done.iterator(); it.hasNext(); ) {
            ProgressInfo progressInfo = it.next();
            // Matches on the string form of each entry's suggestion id. Entries that are null or
            // have no id are removed as well, whatever ids were passed.
            if (progressInfo == null || progressInfo.getSuggestionId() == null
                    || ids.contains(progressInfo.getSuggestionId().toString())) {
                it.remove();
            }
        }
        writeList(context, "doneSuggestions.json", done);
    }

    /* The history of shown and done ads. */

    public StateRecord[] getStateRecords(Context context) {
        StateRecord[] records = readArray(context, "stateRecords.json", StateRecord[].class);
        // Both a missing file and an empty one give null, so callers test only for null.
        return records == null || records.length == 0 ? null : records;
    }

    public void saveStateRecords(Context context, StateRecord[] stateRecords) {
        // A null array becomes an empty list, which deletes the file.
        writeList(context, "stateRecords.json", list(stateRecords));
    }

    private static <T> List<T> list(T[] array) {
        // Copied into a new ArrayList because the list from Arrays.asList has a fixed size and
        // would reject the add and remove calls the callers make.
        return array == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(array));
    }
}
