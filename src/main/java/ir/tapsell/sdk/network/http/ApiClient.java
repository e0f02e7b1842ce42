/*
 * Builds ad-server URLs and sends requests through the AuthManager singleton, turning HTTP
 * outcomes into typed ResultCallback calls. The path runs from execute or one of the public post
 * and fetch helpers into executeRequest, which wraps the caller's callback in an HttpCallback.
 * That wrapper retries once after a 401, treats any status of 400 or more as failure, and parses
 * other bodies with the shared Gson instance. Queued reward requests, marked by retry count 1,
 * also clear the locally stored suggestion ids once the server has answered with success or a 500.
 */
package ir.tapsell.sdk.network.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.gson.Gson;

import ir.tapsell.sdk.DeviceIdProvider;
import ir.tapsell.sdk.log.CrashReporter;
import ir.tapsell.sdk.network.queue.NetworkRequest;
import ir.tapsell.sdk.network.suggestion.CachingStrategyResponse;
import ir.tapsell.sdk.network.suggestion.SuggestionResponse2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ApiClient {
    /**
     * One shared Gson instance parses every typed response body in executeRequest.
     */
    public static final Gson gson = new Gson();

    /**
     * The server's address: the application meta-data "tapsell_base_url" when it is set.
     */
    static String baseUrl(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.getString("tapsell_base_url") != null) {
                return metaData.getString("tapsell_base_url");
            }
        } catch (PackageManager.NameNotFoundException e) {
            CrashReporter.report(e);
        }
        // This default is also used when the lookup throws. Callers append paths directly, so any
        // configured base must end with a slash.
        return "https://api.tapsell.ir/v2/";
    }

    static String statusUrl(Context context, String suggestionId) {
        return baseUrl(context) + "suggestions/" + suggestionId + "/status/";
    }

    /**
     * Null request or context returns an error response instead of throwing.
     */
    public static Response execute(final Context context, final NetworkRequest request) {
        if (request == null) {
            return Response.fromError(new NullPointerException("Null Request"));
        }
        if (context == null) {
            return Response.fromError(new NullPointerException("Null Context"));
        }
        // Retry count 1 marks a reward request; on success, or on a 500, the stored done
        // suggestions and final states named in the host arrays are removed.
        if (request.getRetryCount() == 1) {
            // The request's stored callback field is the ContentType here, and shouldDelay is
            // true.
            return executeRequest(context, request.getUrl(), request.getParams(), request.getBody(),
                    request.getCallback(), SuggestionResponse2.class, new ResultCallback<SuggestionResponse2>() {
                        @Override
                        public void onSuccess(SuggestionResponse2 body) {
                            DeviceIdProvider.getInstance().removeDoneSuggestions(context, request.getAllowedHosts());
                            DeviceIdProvider.getInstance().removeFinalStates(context, request.getBlockedHosts());
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                            // Other failures keep the stored ids so a later reward request can
                            // include them again.
                            if (statusCode == 500) {
                                DeviceIdProvider.getInstance().removeDoneSuggestions(context, request.getAllowedHosts());
                                DeviceIdProvider.getInstance().removeFinalStates(context, request.getBlockedHosts());
                            }
                            // Every failure is reported to CrashReporter, including a 500 after
                            // its ids have been cleared.
                            CrashReporter.report(error);
                        }

                        @Override
                        public void onComplete() {

                        }
                    }, true);
        } else {
            // No HttpCallback is passed, so the caller learns the outcome only from the Response
            // that sendRequest returns.
            return AuthManager.getInstance().sendRequest(context, request.getUrl(), request.getParams(), request.getBody(),
                    request.getCallback(), null, true);
        }
    }

    /**
     * Returns whatever sendRequest returns; the typed result reaches the caller only through
     * callback, which may be null.
     */
    private static <T> Response executeRequest(final Context context, final String url, final Map<String, String> params, final Object body,
                                               final ContentType contentType, final Class<T> responseClass,
                                               final ResultCallback<T> callback, boolean shouldDelay) {
        return AuthManager.getInstance().sendRequest(context, url, params, body, contentType, new HttpCallback() {
            @Override
            public void onResponse(int statusCode, String responseBody) {
                // On an unauthorized response, reset authentication and retry once
                if (statusCode == 401) {
                    AuthManager.getInstance().invalidateToken(context);
                    // Only one retry is made; a second 401 is not retried again.
                    Response response = AuthManager.getInstance().retryRequest(context, url, params, body, contentType, null, true, true);
                    // If the retry gives no response or no status, the original 401 stays and
                    // falls into the failure branch below.
                    if (response != null && response.getStatusCode() != null) {
                        responseBody = response.getBody();
                        statusCode = response.getStatusCode();
                    }
                }
                // An error status is a failure, whatever the body says.
                if (statusCode >= 400) {
                    if (callback != null) {
                        callback.onFailure(statusCode, new IOException("HTTP " + statusCode));
                    }
                    return;
                }
                if (callback != null) {
                    // String responses skip parsing and pass the raw body through.
                    if (responseClass == String.class) {
                        // The cast holds because T is String whenever responseClass is
                        // String.class.
                        callback.onSuccess((T) responseBody);
                    } else {
                        try {
                            // Parse errors go to onFailure with the HTTP status, even a successful
                            // one.
                            T result = gson.fromJson(responseBody, responseClass);
                            // An exception thrown by onSuccess itself is also caught below and
                            // reported through onFailure.
                            callback.onSuccess(result);
                        } catch (Throwable e) {
                            callback.onFailure(statusCode, e);
                        }

                    }
                }
            }

            @Override
            public void onFailure(Integer statusCode, Throwable error) {
                if (callback != null) {
                    // A missing status is reported as 0.
                    callback.onFailure(statusCode == null ? 0 : statusCode, error);
                }
            }

            @Override
            public void onComplete() {
                if (callback != null) {
                    // This is forwarded separately from onResponse and onFailure, so the callback
                    // sees it in addition to one of them.
                    callback.onComplete();
                }
            }
        }, shouldDelay);
    }

    public static void postSuggestion(final Context context, final ResultCallback<SuggestionResponse2> callback, Object body) {
        // Uses shouldDelay false and discards the returned Response, so the callback is the only
        // channel for the result.
        executeRequest(context, baseUrl(context) + "suggestions/", null, body, ContentType.POST_JSON, SuggestionResponse2.class, callback, false);
    }

    public static void postTrackerDone(final Context context, final ResultCallback<String> callback, Object body) {
        // A String response class means the raw body reaches the callback without Gson parsing.
        executeRequest(context, baseUrl(context) + "suggestions/tracker/done/", null, body, ContentType.POST_JSON, String.class, callback, false);
    }

    public static void fetchCachingStrategy(final Context context, String zoneId, int doneCount, int doingCount,
                                            final ResultCallback<CachingStrategyResponse> callback) {
        // Counts are always sent; zoneId is added only when non-null.
        Map<String, String> params = new HashMap();
        // For example, doneCount 3, doingCount 1 and a null zoneId send doneCount=3 and
        // doingCount=1 as the only parameters.
        params.put("doneCount", String.valueOf(doneCount));
        params.put("doingCount", String.valueOf(doingCount));
        if (zoneId != null) {
            params.put("zoneId", zoneId);
        }
        // With ContentType.GET there is no body, so the params map carries all the query data.
        executeRequest(context, baseUrl(context) + "strategies/caching", params, null, ContentType.GET, CachingStrategyResponse.class, callback, false);
    }
}
