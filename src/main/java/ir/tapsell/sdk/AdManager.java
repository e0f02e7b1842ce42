/*
 * Runs the ad life cycle per zone through static state. requestAd queues fetchAd on one background
 * thread, and fetchAd chooses cached (1) or streamed (2) delivery and posts a zone request.
 * handleSuggestions records the suggestions and turns the first one into a TapsellAd, downloading
 * its video first when cached; available then stores the ad in cachedAds and schedules an expiring
 * notice. showAd records the shown state and starts TapsellAdActivity with only the ad id,
 * getShownAd looks the show up by that id, and onShowFinished clears the ad and reports the
 * outcome. Zone listeners hear each outcome through AdEventDispatcher.
 */
package ir.tapsell.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.cache.CacheConfig;
import ir.tapsell.sdk.cache.CacheOptionsFactory;
import ir.tapsell.sdk.cache.DownloadListener;
import ir.tapsell.sdk.cache.Downloader;
import ir.tapsell.sdk.listener.AdEventDispatcher;
import ir.tapsell.sdk.log.CrashReporter;
import ir.tapsell.sdk.log.Logger;
import ir.tapsell.sdk.model.AdCompletionPayload;
import ir.tapsell.sdk.model.AdCompletionRecord;
import ir.tapsell.sdk.model.AdCompletionResponse;
import ir.tapsell.sdk.model.AdCompletionStatus;
import ir.tapsell.sdk.model.PlatformInfo;
import ir.tapsell.sdk.model2.ProgressInfo;
import ir.tapsell.sdk.model2.RequestLimit;
import ir.tapsell.sdk.model2.SuggestionInfo;
import ir.tapsell.sdk.network.http.ApiClient;
import ir.tapsell.sdk.network.http.ApiRequest;
import ir.tapsell.sdk.network.http.ResultCallback;
import ir.tapsell.sdk.network.requestmodels.FinalStatesRequest;
import ir.tapsell.sdk.network.requestmodels.SuggestionReport;
import ir.tapsell.sdk.network.requestmodels.SuggestionState;
import ir.tapsell.sdk.network.requestmodels.UserExtraInfo;
import ir.tapsell.sdk.network.requestmodels.ZoneRequest;
import ir.tapsell.sdk.network.suggestion.CachingStrategyResponse;
import ir.tapsell.sdk.network.suggestion.SuggestionResponse2;
import ir.tapsell.sdk.network.suggestion.model.Suggestion;
import ir.tapsell.sdk.utils.ActionHistory;
import ir.tapsell.sdk.utils.ConnectivityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the server for ads, keeps the one ad of each zone until it is shown or expires, shows it on
 * the ad screen and reports what happened to it.
 */
public class AdManager {

    /**
     * The intent carries only the ad id; the ad, options and listener stay in shownAds under that
     * id.
     */
    private static final String EXTRA_AD_ID = "ir.tapsell.sdk.AD_ID";
    /** An ad is announced as expiring this long before it expires. */
    private static final long EXPIRING_NOTICE = 60 * 1000;

    private static AdManager instance;
    /**
     * Holds at most one ad per zone id and is shared by all callers; a newer available ad replaces
     * the zone's entry, and onShowFinished removes it.
     */
    private static final Map<String, TapsellAd> cachedAds = Collections.synchronizedMap(new HashMap<String, TapsellAd>());
    /**
     * A single thread, so ad requests run one after another in the order submitted.
     */
    private static final ExecutorService requests = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The last caching strategy from the server, shared by all zones; it stays null until the
     * first successful answer.
     */
    private static RequestLimit cachingLimit;

    /**
     * Maps an ad id to {ad, options, listener} from showAd until onShowFinished.
     */
    private final Map<String, Object[]> shownAds = Collections.synchronizedMap(new HashMap<String, Object[]>());

    /**
     * Built lazily; the method is synchronized so concurrent first calls get the same instance.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * The zone's ad when it can still be shown; with an ad id, only that ad.
     */
    public static TapsellAd getCachedAd(Context context, String zoneId, String adId) {
        TapsellAd ad = cachedAds.get(zoneId);
        // Example: for a zone holding ready ad X, asking with X's id or a null id gives X, and
        // asking with any other id gives null.
        if (ad == null || !ad.isReadyToShow() || (adId != null && !adId.equals(ad.getId()))) {
            return null;
        }
        return ad;
    }

    public static boolean isAdReadyToShow(Context context, String zoneId) {
        return getCachedAd(context, zoneId, null) != null;
    }

    public static void setMaxAllowedBandwidthUsage(Context context, long bytes) {
        CacheConfig.setFixedSize(context, bytes);
    }

    public static void setMaxAllowedBandwidthUsagePercentage(Context context, int percentage) {
        CacheConfig.setPercentage(context, percentage);
    }

    public static void clearBandwidthUsageConstrains(Context context) {
        CacheConfig.reset(context);
    }

    /**
     * Asks the server for an ad for the zone in the background; the outcome reaches the zone's
     * listeners through AdEventDispatcher.
     */
    public static void requestAd(final Context context, final String zoneId, final TapsellAdRequestOptions options,
                                 TapsellAdRequestListener listener) {
        // The listener is registered before the network check, so the no-network notice below
        // reaches it too.
        if (listener != null) {
            AdEventDispatcher.getInstance().addListener(zoneId, listener);
        }
        if (!ConnectivityUtils.isOnline(context)) {
            AdEventDispatcher.getInstance().notifyNoNetwork(zoneId);
            return;
        }
        requests.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any throwable from building or posting the request is reported and becomes
                    // an error for the zone, so its listeners hear of it.
                    fetchAd(context, zoneId, options.getCacheType());
                } catch (Throwable t) {
                    CrashReporter.report(t);
                    AdEventDispatcher.getInstance().notifyError(zoneId, "Ad request failed: " + t);
                }
            }
        });
    }

    private static void fetchAd(final Context context, final String zoneId, int cacheType) {
        // When the caching strategy refuses type 1, the request goes out as type 2, the streamed
        // delivery named in the warning.
        if (cacheType == 1 && !cachingAllowed(context, zoneId)) {
            Logger.logWarning("Caching not allowed now, the ad will be streamed");
            cacheType = 2;
        }
        ZoneRequest zoneRequest = new ZoneRequest(zoneId, cacheType);
        // The request carries the final states stored so far, including any earlier shown and
        // filled marks.
        zoneRequest.setFinalStatesRequest(DeviceIdProvider.getInstance().getFinalStates(context));
        zoneRequest.setUserExtraInfo(UserExtraInfo.getInstance(context));
        // Captures the type actually requested, after any fallback, for the callback.
        final int requestedCacheType = cacheType;
        ApiClient.postSuggestion(context, new ResultCallback<SuggestionResponse2>() {
            @Override
            public void onSuccess(SuggestionResponse2 response) {
                handleSuggestions(context, zoneId, requestedCacheType, response);
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                AdEventDispatcher.getInstance().notifyError(zoneId, "Ad request failed (" + statusCode + "): " + error);
            }

            @Override
            public void onComplete() {
            }
        }, zoneRequest);
    }

    /**
     * Asks the server whether ads may be cached, unless its last answer still holds.
     */
    private static boolean cachingAllowed(Context context, String zoneId) {
        // history.first is used as doingCount and history.second as doneCount;
        // fetchCachingStrategy takes them in the order done, then doing.
        Pair<Integer, Integer> history = ActionHistory.countByType(context);
        final int doingCount = history.first;
        final int doneCount = history.second;
        // A new strategy is requested when none is stored or the stored limit's isAllowed accepts
        // the current counts; otherwise the stored limit decides alone.
        if (cachingLimit == null || cachingLimit.isAllowed(doingCount, doneCount)) {
            ApiClient.fetchCachingStrategy(context, zoneId, doneCount, doingCount, new ResultCallback<CachingStrategyResponse>() {
                @Override
                public void onSuccess(CachingStrategyResponse response) {
                    // The new limit is built from the answer together with the counts it was asked
                    // with.
                    cachingLimit = RequestLimit.create(response, doingCount, doneCount);
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    // A failed fetch is only reported, and the previous limit, or none, keeps
                    // deciding.
                    CrashReporter.report(error);
                }

                @Override
                public void onComplete() {
                }
            });
        }
        // Read after the fetch is issued, so a new answer counts only if its callback has already
        // run; with no limit stored yet, caching is allowed.
        return cachingLimit == null || cachingLimit.isSendRequest();
    }

    private static void handleSuggestions(final Context context, final String zoneId, int cacheType, SuggestionResponse2 response) {
        // A missing response or suggestion list is reported as no ad available, not as an error.
        if (response == null || response.getSuggestions() == null) {
            AdEventDispatcher.getInstance().notifyNoAdAvailable(zoneId);
            return;
        }
        response.extractInvalidSuggestions(context);
        // Boolean.TRUE.equals treats a null flag as false, leaving the server's order unchanged.
        if (Boolean.TRUE.equals(response.getSelectDirectAdRandomly())) {
            response.shuffleSuggestions();
        }
        if (response.getTapsellUserId() != null) {
            DeviceIdProvider.getInstance().setUserId(context, response.getTapsellUserId().toString());
        }
        List<Suggestion> suggestions = response.getSuggestions();
        // Checked again after extractInvalidSuggestions and the shuffle; an empty list then also
        // means no ad.
        if (suggestions.isEmpty()) {
            AdEventDispatcher.getInstance().notifyNoAdAvailable(zoneId);
            return;
        }
        // Every suggestion is tracked and marked filled, though only the first one becomes an ad.
        List<SuggestionInfo> tracked = new ArrayList<>();
        for (Suggestion suggestion : suggestions) {
            tracked.add(SuggestionInfo.fromResponse(suggestion));
        }
        DeviceIdProvider.getInstance().addSuggestions(context, tracked);
        FinalStatesRequest finalStates = DeviceIdProvider.getInstance().getFinalStates(context);
        // Filled states are appended to the stored final states and saved back, so the next zone
        // request carries them.
        finalStates.getStates().addAll(response.toRequestModel(SuggestionState.STATE_FILLED).getStates());
        DeviceIdProvider.getInstance().saveFinalStates(context, finalStates);

        Suggestion suggestion = suggestions.get(0);
        String videoUrl = suggestion.getCreative() == null ? null : suggestion.getCreative().getVideoUrl();
        // Delivery is 1 only when caching was requested and the creative has a video URL; e.g. a
        // type-1 request with no video URL gives a type-2 ad that is available at once.
        final TapsellAd ad = new TapsellAd(zoneId, suggestion, cacheType == 1 && videoUrl != null ? 1 : 2);
        if (cacheType == 1 && videoUrl != null) {
            // The file is named after the ad id plus ".mp4". The ad reaches cachedAds and the
            // listeners only once the download completes; on an error or lost network the zone is
            // told and the ad is not kept.
            Downloader.getInstance().download(context, videoUrl, CacheOptionsFactory.create(context), ad.getId() + ".mp4", new DownloadListener() {
                @Override
                public void onComplete(String url, File file) {
                    ad.setVideoFile(file);
                    available(zoneId, ad);
                }

                @Override
                public void onError(String url) {
                    AdEventDispatcher.getInstance().notifyError(zoneId, "Could not download the ad");
                }

                @Override
                public void onNoNetwork(String url) {
                    AdEventDispatcher.getInstance().notifyNoNetwork(zoneId);
                }
            });
        } else {
            available(zoneId, ad);
        }
    }

    private static void available(final String zoneId, final TapsellAd ad) {
        cachedAds.put(zoneId, ad);
        AdEventDispatcher.getInstance().notifyAdAvailable(zoneId, ad);
        // Delay until one minute before expiry, never negative; e.g. expiry 5 minutes ahead gives
        // 240000 ms, and expiry 30 seconds ahead gives 0, an immediate notice.
        long notice = Math.max(0, ad.getExpirationTime() - EXPIRING_NOTICE - System.currentTimeMillis());
        // An ad whose expiration time is Long.MAX_VALUE gets no notice.
        if (ad.getExpirationTime() != Long.MAX_VALUE) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Compares the object itself, so no notice goes out if a newer ad has replaced
                    // this one in the zone or this one has been shown.
                    if (cachedAds.get(zoneId) == ad && !ad.isShown()) {
                        AdEventDispatcher.getInstance().notifyExpiring(zoneId, ad);
                    }
                }
            }, notice);
        }
    }

    /**
     * Shows the ad on the ad screen; an ad that can't be shown (none, already shown, expired) is an
     * error for its zone.
     */
    public void showAd(Activity activity, TapsellAd ad, TapsellAdShowOptions options, TapsellAdShowListener listener) {
        if (ad == null || !ad.isReadyToShow()) {
            // With a null ad, the error goes to a null zone id.
            AdEventDispatcher.getInstance().notifyError(ad == null ? null : ad.getZoneId(), "No ad ready to show");
            return;
        }
        // Marking the ad shown here also silences its pending expiring notice.
        ad.setShown();
        shownAds.put(ad.getId(), new Object[]{ad, options, listener});
        Context context = activity.getApplicationContext();
        // The server is sent STATE_SHOWN and the stored final states mark the suggestion shown
        // before the ad screen starts.
        ApiRequest.sendState(context, ad.getId(), SuggestionState.STATE_SHOWN);
        FinalStatesRequest finalStates = DeviceIdProvider.getInstance().getFinalStates(context);
        List<UUID> shown = new ArrayList<>();
        shown.add(ad.getSuggestion().getSuggestionId());
        finalStates.markShown(shown);
        DeviceIdProvider.getInstance().saveFinalStates(context, finalStates);
        // Adds a type-two entry to ActionHistory, the history whose counts by type cachingAllowed
        // uses.
        ActionHistory.addTypeTwoEntry(context);
        activity.startActivity(new Intent(activity, TapsellAdActivity.class).putExtra(EXTRA_AD_ID, ad.getId()));
    }

    /**
     * The ad, its show options and its show listener, for the ad screen.
     */
    Object[] getShownAd(Intent intent) {
        // Null when no show is recorded under the id, e.g. once onShowFinished has run for it.
        return shownAds.get(intent.getStringExtra(EXTRA_AD_ID));
    }

    /**
     * Reports the end of a show: a completed ad is done and earns its reward, which the server is
     * asked for; then the host hears the result.
     */
    void onShowFinished(Context context, TapsellAd ad, TapsellAdShowListener listener, boolean completed, int watchedSeconds) {
        // Both maps drop the ad first; the zone's cached entry is removed whichever ad it holds at
        // that moment.
        shownAds.remove(ad.getId());
        cachedAds.remove(ad.getZoneId());
        TapsellExtraPlatforms.removeCachedAd(ad);
        // rewarded always equals completed here; the reward request below does not change it.
        boolean rewarded = completed;
        // Only a completed show sends STATE_DONE, records the suggestion as done at 100 with the
        // watched seconds, and asks for the reward with every done suggestion and the final
        // states.
        if (completed) {
            ApiRequest.sendState(context, ad.getId(), SuggestionState.STATE_DONE);
            FinalStatesRequest finalStates = DeviceIdProvider.getInstance().getFinalStates(context);
            finalStates.markDone(ad.getSuggestion().getSuggestionId());
            DeviceIdProvider.getInstance().saveFinalStates(context, finalStates);
            ActionHistory.addTypeThreeEntry(context);
            DeviceIdProvider.getInstance().addDoneSuggestion(context, ProgressInfo.fromResponse(ad.getSuggestion(), 100, watchedSeconds));
            SuggestionReport report = new SuggestionReport();
            report.setDoneSuggestions(DeviceIdProvider.getInstance().getDoneSuggestions(context));
            report.setFinalStatesRequest(finalStates);
            report.setUserExtraInfo(UserExtraInfo.getInstance(context));
            ApiRequest.requestReward(context, report);
        }
        // AdEventNotifier is told in every case; after that, at most one host platform is told,
        // namely the first whose check matches in this order.
        AdEventNotifier.notifyAdEvent(ad, completed);
        if (PlatformInfo.isAndroid()) {
            // On Android, a null listener means only AdEventNotifier hears the result.
            if (listener != null) {
                listener.onFinished(ad, completed, rewarded);
            }
        } else if (PlatformInfo.isUnity()) {
            UnityPlayer.UnitySendMessage("TapsellManager", "NotifyAdShowFinished",
                    new AdCompletionPayload(ad.getZoneId(), ad.getId(), completed, rewarded).toJson());
        } else if (PlatformInfo.usesAnalyticsDispatcher()) {
            AnalyticsDispatcher.trackDetailed(new AdCompletionRecord(ad.getZoneId(), ad.getId(), completed, rewarded));
        } else if (PlatformInfo.isCordova()) {
            TapsellCordova.onAdShowFinished(new AdCompletionStatus(ad.getZoneId(), ad.getId(), completed, rewarded));
        } else if (PlatformInfo.usesLogDispatcher()) {
            LogDispatcher.logDetailed(new AdCompletionResponse(ad.getZoneId(), ad.getId(), completed, rewarded));
        }
    }
}
