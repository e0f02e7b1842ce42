/*
 * Groups the report fields that Gson serializes as doneSuggestions, finalStatesRequest and
 * userExtraInfo. The done list starts empty so callers can append to it at once, while the other
 * two stay null until set.
 */
package ir.tapsell.sdk.network.requestmodels;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.model2.ProgressInfo;

import java.util.ArrayList;
import java.util.List;

public class SuggestionReport {
    @SerializedName("doneSuggestions")
    private List<ProgressInfo> doneSuggestions;

    /**
     * By default Gson leaves out null fields, so an unset finalStatesRequest or userExtraInfo is
     * absent from the JSON rather than written as null.
     */
    @SerializedName("finalStatesRequest")
    private FinalStatesRequest finalStatesRequest;

    @SerializedName("userExtraInfo")
    private UserExtraInfo userExtraInfo;

    public SuggestionReport() {
        doneSuggestions = new ArrayList<>();
    }

    public List<ProgressInfo> getDoneSuggestions() {
        return doneSuggestions;
    }

    public void setDoneSuggestions(List<ProgressInfo> doneSuggestions) {
        this.doneSuggestions = doneSuggestions;
    }

    public FinalStatesRequest getFinalStatesRequest() {
        return finalStatesRequest;
    }

    public void setFinalStatesRequest(FinalStatesRequest finalStatesRequest) {
        this.finalStatesRequest = finalStatesRequest;
    }

    /**
     * userExtraInfo has a setter but no getter, so it is only written for serialization.
     */
    public void setUserExtraInfo(UserExtraInfo userExtraInfo) {
        this.userExtraInfo = userExtraInfo;
    }
}
