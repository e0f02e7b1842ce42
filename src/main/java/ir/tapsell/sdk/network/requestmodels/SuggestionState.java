/*
 * Carries one suggestion's ID, numeric state code and string extra-info map, serialized by Gson
 * under the listed keys. FinalStatesRequest finds entries by ID and rewrites their state and
 * extraInfo.
 */
package ir.tapsell.sdk.network.requestmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

public class SuggestionState implements Serializable {

    /**
     * State codes run from 0 to 3. The state field holds one of these boxed values and is only set
     * through setState, since there is no getter.
     */
    public static final Integer STATE_NEW = 0;
    public static final Integer STATE_SHOWN = 1;
    public static final Integer STATE_FILLED = 2;
    public static final Integer STATE_DONE = 3;

    @SerializedName("suggestionId")
    private UUID suggestionId;

    @SerializedName("state")
    private Integer state;

    @SerializedName("extraInfo")
    private Map<String, String> extraInfo;


    public UUID getSuggestionId() {
        return suggestionId;
    }

    public void setSuggestionId(UUID suggestionId) {
        this.suggestionId = suggestionId;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    /**
     * Returns the live map, so putExtraInfo writes into it directly; it stays null until
     * setExtraInfo is called.
     */
    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Map<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }
}
