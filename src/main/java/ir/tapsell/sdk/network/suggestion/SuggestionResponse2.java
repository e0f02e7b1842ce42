/*
 * Gson model of a server reply carrying a list of ad suggestions, a random-selection flag, a cache
 * type and a user id. Its methods work on the suggestion list in place or read from it. They
 * shuffle it, sort suggestions using Suggestion.isValid against the apps installed on the device,
 * and turn the list into a FinalStatesRequest.
 */
package ir.tapsell.sdk.network.suggestion;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.network.requestmodels.FinalStatesRequest;
import ir.tapsell.sdk.network.requestmodels.SuggestionState;
import ir.tapsell.sdk.network.suggestion.model.Suggestion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class SuggestionResponse2 implements Serializable {
    @SerializedName("suggestions")
    private List<Suggestion> suggestions;

    @SerializedName("selectDirectAdRandomly")
    private Boolean selectDirectAdRandomly;

    @SerializedName("serverSuggestedCacheType")
    private Integer serverSuggestedCacheType;

    @SerializedName("tapsellUserId")
    private UUID tapsellUserId;

    public void shuffleSuggestions() {
        // The seed is the current time in milliseconds, so each call gives a different order, and
        // the stored list itself is reordered.
        Collections.shuffle(suggestions, new Random(new Date()
                .getTime()));

    }

    public List<Suggestion> getSuggestions() {
        return suggestions;
    }

    public Boolean getSelectDirectAdRandomly() {
        return selectDirectAdRandomly;
    }

    public List<UUID> getValidSuggestionIds(Context context) {
        // Collects the ids of suggestions whose isValid returns false and skips null entries. The
        // list itself is left unchanged.
        List<UUID> uuids = new ArrayList<>();
        if (suggestions != null && suggestions.size() > 0) {
            for (Suggestion suggestion : suggestions) {
                if (suggestion == null)
                    continue;
                if (!suggestion.isValid(context))
                    uuids.add(suggestion.getSuggestionId());
            }
        }
        return uuids;
    }

    public List<Suggestion> extractInvalidSuggestions(Context context) {
        List<Suggestion> invalidSuggestions = new ArrayList<>();
        if (suggestions != null && suggestions.size() > 0) {
            // Removing through the iterator lets the list shrink while it is walked. For example,
            // [A, B, C] with B invalid returns [B] and leaves [A, C].
            for (Iterator<Suggestion> iterator = suggestions.iterator(); iterator.hasNext(); ) {
                Suggestion suggestion = iterator.next();
                if (!suggestion.isValid(context)) {
                    invalidSuggestions.add(suggestion);
                    iterator.remove();
                }
            }
        }
        return invalidSuggestions;
    }

    public FinalStatesRequest toRequestModel(Integer state) {
        FinalStatesRequest finalStatesRequest = new FinalStatesRequest();
        // Builds one SuggestionState per suggestion, in list order, and every one carries the same
        // state value.
        finalStatesRequest.setStates(new ArrayList<SuggestionState>());
        for (Suggestion suggestion : suggestions) {
            finalStatesRequest.getStates().add(suggestion.toRequestModel(state));
        }
        return finalStatesRequest;
    }

    public Integer getServerSuggestedCacheType() {
        return serverSuggestedCacheType;
    }

    public UUID getTapsellUserId() {
        return tapsellUserId;
    }
}
