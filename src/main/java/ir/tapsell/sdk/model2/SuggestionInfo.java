/*
 * Gson-serialisable copy of a suggestion's ids and tracker.
 */
package ir.tapsell.sdk.model2;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.network.suggestion.model.Suggestion;
import ir.tapsell.sdk.network.suggestion.model.Tracker;

import java.io.Serializable;
import java.util.UUID;

public class SuggestionInfo implements Serializable {
    @SerializedName("suggestionId")
    private UUID suggestionId;
    @SerializedName("callToActionId")
    private UUID callToActionId;
    @SerializedName("tracker")
    private Tracker tracker;

    /**
     * Null in gives null out; otherwise it copies the references to the ids and the tracker from
     * the response.
     */
    public static SuggestionInfo fromResponse(Suggestion response) {
        if (response == null) return null;
        SuggestionInfo suggestionInfo = new SuggestionInfo();
        suggestionInfo.suggestionId = response.getSuggestionId();
        suggestionInfo.callToActionId = response.getCallToActionId();
        suggestionInfo.tracker = response.getTracker();
        return suggestionInfo;

    }


    public UUID getCallToActionId() {
        return callToActionId;
    }

    public UUID getSuggestionId() {
        return suggestionId;
    }

    public Tracker getTracker() {
        return tracker;
    }
}
