/*
 * Checks which suggested apps are installed at or above a minimum version code, and posts a
 * tracker-done action for each match. fetchIfDue applies a one-day and a five-minute time gate,
 * then starts the thread. run loads the suggestions and filters them, reportIfInstalled looks up
 * the package, and sendSuggestionAction posts the ids. The static lastFetchTime is shared by
 * fetchIfDue and every running instance.
 */
package ir.tapsell.sdk.listener;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ir.tapsell.sdk.DeviceIdProvider;
import ir.tapsell.sdk.log.CrashReporter;
import ir.tapsell.sdk.model2.SuggestionInfo;
import ir.tapsell.sdk.network.http.ApiClient;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuggestionFetchTask extends Thread {
    /**
     * Wall-clock millis of the last fetch attempt; 0 means no attempt yet in this process, so the
     * first five-minute check passes.
     */
    private static Long lastFetchTime = 0L;
    Context context;

    public SuggestionFetchTask(Context context) {
        this.context = context;
    }

    public static synchronized void fetchIfDue(Context context) {

        Long lastSuccessfulSync = DeviceIdProvider.getInstance().getLastSuggestionSync(context);
        // Example: a sync saved at time T blocks fetching until T + 86,400,000 ms; a null value
        // means never synced, so this gate passes.
        if (lastSuccessfulSync != null && lastSuccessfulSync + 24 * 60 * 60 * 1000 > new Date().getTime())
            return;

        // An attempt started under 300,000 ms ago blocks a new one, even if that attempt threw
        // before saving the sync time.
        if (lastFetchTime + 5 * 60 * 1000L > new Date().getTime())
            return;

        // Stamped before the thread starts so that a call made right after this one is already
        // blocked.
        lastFetchTime = new Date().getTime();
        new SuggestionFetchTask(context).start();
    }

    @Override
    public void run() {
        super.run();
        try {
            lastFetchTime = new Date().getTime();
            SuggestionInfo[] suggestionInfoModels = DeviceIdProvider.getInstance().getSuggestions(context);
            // A null or empty result returns without saving the sync time, so another attempt can
            // run once five minutes pass.
            if (suggestionInfoModels == null || suggestionInfoModels.length == 0)
                return;
            for (SuggestionInfo suggestionInfoModel : suggestionInfoModels) {
                // Only tracker type 1 counts, and the null checks come first so that no getter is called
                // on a null value.
                if (suggestionInfoModel != null
                        && suggestionInfoModel.getTracker() != null
                        && suggestionInfoModel.getTracker().getType() != null
                        && suggestionInfoModel.getSuggestionId() != null
                        && suggestionInfoModel.getCallToActionId() != null
                        && suggestionInfoModel.getTracker().getType() == 1) {
                    reportIfInstalled(
                            suggestionInfoModel.getTracker().getMinVersion(),
                            suggestionInfoModel.getTracker().getPackageName(),
                            suggestionInfoModel.getSuggestionId().toString(),
                            suggestionInfoModel.getCallToActionId().toString());
                }
            }
            // Reached only if every suggestion was checked without throwing; an exception skips
            // this and goes to the crash reporter instead.
            DeviceIdProvider.getInstance().setLastSuggestionSync(context, new Date().getTime());
        } catch (Throwable e) {
            CrashReporter.report(e);
        }
    }

    private void reportIfInstalled(int minVersion, String packageName, String suggestionId, String callToActionId) {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> packages = manager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            // Stops at the first match, so each suggestion posts at most one action.
            if (packageInfo.packageName.equals(packageName) && packageInfo.versionCode >= minVersion) {
                sendSuggestionAction(suggestionId, callToActionId);
                break;
            }
        }
    }

    private void sendSuggestionAction(String suggestionId, String callToActionId) {
        Map<String, String> params = new HashMap<>();
        params.put("suggestionId", suggestionId);
        params.put("callToActionId", callToActionId);
        // The callback marks the suggestion as reported only when this post succeeds.
        ApiClient.postTrackerDone(context, new SuggestionActionCallback(this, suggestionId), params);
    }

}
