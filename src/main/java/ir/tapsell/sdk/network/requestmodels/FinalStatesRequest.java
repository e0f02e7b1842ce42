/*
 * Wraps a list of SuggestionState entries, which Gson serializes under the key "states", and
 * changes that list in place: it removes entries by ID string, reads all IDs, attaches extra info
 * and rewrites state codes. setStates keeps the caller's list by reference, so every change here
 * is visible to whoever passed it in. putExtraInfo, markDone and markShown expect the list to be
 * non-null.
 */
package ir.tapsell.sdk.network.requestmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Model class holding the final states of suggestions
 */
public class FinalStatesRequest implements Serializable {
    @SerializedName("states")
    private List<SuggestionState> states;

    /**
     * Removes every observed state of a suggestion from list, along with states lacking a suggestion ID
     */
    public void removeStates(String[] observedStates) {
        // Nothing is removed when observedStates is empty, not even null entries, because removal
        // only happens inside the loop over the observed IDs.
        if (states == null || observedStates == null)
            return;

        for (int i = 0; i < observedStates.length; i++)
            for (Iterator<SuggestionState> iter = states.iterator(); iter.hasNext(); ) {
                SuggestionState suggestionState = iter.next();
                // IDs are compared by their UUID.toString form, so observedStates must hold the
                // lowercase hyphenated text. Null entries and entries without an ID are dropped on
                // the first pass.
                if ((suggestionState == null || suggestionState.getSuggestionId() == null || suggestionState.getSuggestionId().toString().equals(observedStates[i])))
                    iter.remove();
            }
    }

    /**
     * @return A list of suggestion IDs
     */
    public List<UUID> getSuggestionIds() {
        // Returns a fresh list in the same order as states, or an empty list when states is null.
        // An entry with a null ID adds a null element.
        List<UUID> result = new ArrayList<>();
        if (this.states != null) {
            for (int i = 0; i < this.states.size(); i++) {
                result.add(this.states.get(i).getSuggestionId());
            }
        }
        return result;
    }

    /**
     * Adds the extra info to a suggestion state
     */
    public void putExtraInfo(UUID suggestionId, String name, String value) {
        // Only the first state with a matching ID is updated, and its extraInfo map must already
        // exist.
        for (SuggestionState state : states) {
            if (state.getSuggestionId().equals(suggestionId)) {
                state.getExtraInfo().put(name, value);
                break;
            }
        }
    }

    /**
     * Like putExtraInfo, this stops at the first entry whose ID matches.
     */
    public void markDone(UUID suggestionId) {
        for (SuggestionState state : states) {
            if (state.getSuggestionId().equals(suggestionId)) {
                state.setState(SuggestionState.STATE_DONE);
                break;
            }
        }
    }

    /**
     * Unlike markDone, this does not stop at the first match, so every entry whose ID is in
     * suggestionIds is set to STATE_SHOWN, duplicates included.
     */
    public void markShown(List<UUID> suggestionIds) {
        for (SuggestionState state : states) {
            if (suggestionIds.contains(state.getSuggestionId())) {
                state.setState(SuggestionState.STATE_SHOWN);
            }
        }
    }

    public List<SuggestionState> getStates() {
        return states;
    }

    public void setStates(List<SuggestionState> states) {
        this.states = states;
    }
}
