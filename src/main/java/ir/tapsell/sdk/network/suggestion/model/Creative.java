/*
 * Gson model of an ad's creative: its call-to-action type, action and URL, skip settings and video
 * URL. isCtaValid checks that the fields a given ctaType needs are present.
 */
package ir.tapsell.sdk.network.suggestion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Creative implements Serializable {

    @SerializedName("ctaType")
    private Integer ctaType;

    @SerializedName("action")
    private Action action;

    @SerializedName("ctaUrl")
    private String ctaUrl;

    /**
     * Gson fills this from the JSON key skipStartPercentage and maps that key's value to a
     * SkipConfig object.
     */
    @SerializedName("skipStartPercentage")
    private SkipConfig skipConfig;

    @SerializedName("videoUrl")
    private String videoUrl;


    public Action getAction() {
        return action;
    }

    public SkipConfig getSkipConfig() {
        return skipConfig;
    }

    /**
     * The ad's video, downloaded when the ad is cached and streamed otherwise.
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCtaUrl() {
        return ctaUrl;
    }

    public Integer getCtaType() {
        return ctaType;
    }

    /**
     * Types 1 and 3 need a ctaUrl and an action of type 1 with a payload. Type 2 needs only
     * ctaUrl. Null or any other type is invalid. For example, type 3 with a URL but action type 2
     * gives false.
     */
    public boolean isCtaValid() {

        if (ctaType == null) return false;
        if (ctaType == 1 || ctaType == 3) {
            if (action != null && ctaUrl != null) {
                if (action.getType() == null)
                    return false;
                else if (action.getType() == 1) {
                    if (action.getPayload() != null) {
                        return true;
                    }
                    return false;
                }
                return false;

            } else {
                return false;
            }
        }

        if (ctaType == 2)
            return ctaUrl != null;
        return false;
    }
}
