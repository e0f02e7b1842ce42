/*
 * Handles the result of posting a suggestion action; a successful post records the suggestion id
 * as reported through DeviceIdProvider, using the owning fetch task's context, and failure or
 * completion does nothing.
 */
package ir.tapsell.sdk.listener;

import ir.tapsell.sdk.DeviceIdProvider;
import ir.tapsell.sdk.network.http.ResultCallback;

import java.util.UUID;

class SuggestionActionCallback implements ResultCallback<String> {
    final SuggestionFetchTask owner;
    final String suggestionId;

    SuggestionActionCallback(SuggestionFetchTask owner, String suggestionId) {
        this.owner = owner;
        this.suggestionId = suggestionId;
    }

    @Override
    public void onSuccess(String responseBody) {
        // UUID.fromString throws IllegalArgumentException when the id string is not in UUID form.
        DeviceIdProvider.getInstance().saveReportedSuggestion(owner.context, UUID.fromString(suggestionId));
    }

    @Override
    public void onFailure(int statusCode, Throwable throwable) {

    }

    @Override
    public void onComplete() {

    }
}
