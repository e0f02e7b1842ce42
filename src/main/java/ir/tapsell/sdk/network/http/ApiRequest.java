/*
 * Builds network requests for suggestion endpoints and queues them. The static factories fill a
 * NetworkRequest with a URL, body, content type, retry count and two string arrays. send then
 * hands that request to the RequestQueue that RequestQueue.getInstance returns for the given
 * context. create only builds the request, so nothing is queued until send is called on the
 * result.
 */
package ir.tapsell.sdk.network.http;

import android.content.Context;

import ir.tapsell.sdk.network.queue.NetworkRequest;
import ir.tapsell.sdk.network.queue.RequestQueue;
import ir.tapsell.sdk.network.requestmodels.SuggestionReport;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest {
    /**
     * Set by create; send enqueues this object as it is.
     */
    private NetworkRequest request;

    /**
     * The content type is stored through setCallback, and both arrays go into the request's
     * allowed and blocked host fields exactly as given, null included.
     */
    public static <T> ApiRequest create(String url, Object body, ContentType
                            callback, int retryCount, String[] allowedHosts, String[] blockedHosts) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.request = new NetworkRequest();
        apiRequest.request.setUrl(url);
        apiRequest.request.setBody(body);
        apiRequest.request.setCallback(callback);
        apiRequest.request.setRetryCount(retryCount);
        apiRequest.request.setAllowedHosts(allowedHosts);
        apiRequest.request.setBlockedHosts(blockedHosts);
        return apiRequest;
    }

    /**
     * Posts the map {"newState": state} as JSON to the status URL that ApiClient builds for this
     * suggestion, with a retry count of 0.
     */
    public static void sendState(Context context, String suggestionId, int state) {
        Map<String, Object> params = new HashMap<>();
        params.put("newState", state);
        ApiRequest.create(ApiClient.statusUrl(context, suggestionId), params, ContentType.POST_JSON, 0,
                null, null).send(context);
    }

    public static void requestReward(Context context, SuggestionReport rewardRequest) {
        // Each array is sized from its list, or 0 when the report or the list is null, so a null
        // report still sends a request with two empty arrays and a null body.
        String[] doneSuggestionIds = new String[rewardRequest != null && rewardRequest.getDoneSuggestions() != null ?
                rewardRequest.getDoneSuggestions().size() : 0];
        if (rewardRequest != null && rewardRequest.getDoneSuggestions() != null) {
            for (int i = 0; i < doneSuggestionIds.length; i++) {
                doneSuggestionIds[i] = rewardRequest.getDoneSuggestions().get(i).getSuggestionId().toString();
            }
        }
        String[] finalStateIds = new String[rewardRequest != null && rewardRequest.getFinalStatesRequest() != null
                && rewardRequest.getFinalStatesRequest().getSuggestionIds() != null ?
                rewardRequest.getFinalStatesRequest().getSuggestionIds().size() : 0];
        if (rewardRequest != null && rewardRequest.getFinalStatesRequest() != null
                && rewardRequest.getFinalStatesRequest().getSuggestionIds() != null) {
            for (int i = 0; i < finalStateIds.length; i++) {
                finalStateIds[i] = rewardRequest.getFinalStatesRequest().getSuggestionIds().get(i).toString();
            }
        }
        // Uses a retry count of 1. Done-suggestion ids fill the allowed-host slot and final-state
        // ids fill the blocked-host slot, in the order create takes them.
        ApiRequest.create(ApiClient.baseUrl(context) + "suggestions/get-reward",
                rewardRequest, ContentType.POST_JSON, 1, doneSuggestionIds, finalStateIds).send(context);
    }

    public void send(Context context) {
        RequestQueue.getInstance(context).enqueue(context, request);
    }
}
