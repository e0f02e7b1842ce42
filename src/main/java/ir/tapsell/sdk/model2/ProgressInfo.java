/*
 * Gson-serialisable progress record for one suggestion: its suggestion and call-to-action ids plus
 * how much of it is done, as a percentage and in seconds.
 */
package ir.tapsell.sdk.model2;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.network.suggestion.model.Suggestion;

import java.io.Serializable;
import java.util.UUID;

public class ProgressInfo implements Serializable {

	@SerializedName("suggestionId")
	private UUID suggestionId;

	@SerializedName("callToActionId")
	private UUID callToActionId;

	@SerializedName("donePercentage")
	private int donePercentage = 0;

	@SerializedName("doneSeconds")
	private int doneSeconds = 0;

	public void setCallToActionId(UUID callToActionId) {
		this.callToActionId = callToActionId;
	}

	public UUID getSuggestionId() {
		return suggestionId;
	}

	public void setSuggestionId(UUID suggestionId) {
		this.suggestionId = suggestionId;
	}

	/**
	 * Copies both ids from the suggestion and stores the given progress values as is; no range
	 * check is made.
	 */
	public static ProgressInfo fromResponse(Suggestion suggestion, int donePercentage, int doneSeconds) {
		ProgressInfo progressInfo = new ProgressInfo();
		progressInfo.setSuggestionId(suggestion.getSuggestionId());
		progressInfo.setCallToActionId(suggestion.getCallToActionId());
		progressInfo.setDonePercentage(donePercentage);
		progressInfo.setDoneSeconds(doneSeconds);
		return progressInfo;
	}

	public void setDonePercentage(int donePercentage) {
		this.donePercentage = donePercentage;
	}

	public void setDoneSeconds(int doneSeconds) {
		this.doneSeconds = doneSeconds;
	}
}
