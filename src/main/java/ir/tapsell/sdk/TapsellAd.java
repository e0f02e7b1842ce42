package ir.tapsell.sdk;

import ir.tapsell.sdk.network.suggestion.model.Suggestion;

import java.io.File;

/**
 * An ad the server suggested for a zone. Its id is the suggestion's id. It can be shown once,
 * before it expires, and only once its video is downloaded when it was to be cached.
 */
public class TapsellAd {
    private final String zoneId;
    private final Suggestion suggestion;
    private final int cacheType;
    private File videoFile;
    private boolean shown = false;

    TapsellAd(String zoneId, Suggestion suggestion, int cacheType) {
        this.zoneId = zoneId;
        this.suggestion = suggestion;
        this.cacheType = cacheType;
    }

    public String getId() {
        return suggestion.getSuggestionId().toString();
    }

    public String getZoneId() {
        return zoneId;
    }

    Suggestion getSuggestion() {
        return suggestion;
    }

    /**
     * The epoch time at which the ad expires, or Long.MAX_VALUE when the server set none.
     */
    long getExpirationTime() {
        Long expiration = suggestion.getExpirationTimeInMillis();
        return expiration == null ? Long.MAX_VALUE : expiration;
    }

    /**
     * The downloaded video, or the stream's address.
     */
    String getVideoLocation() {
        return videoFile != null ? videoFile.getAbsolutePath() : suggestion.getCreative().getVideoUrl();
    }

    void setVideoFile(File videoFile) {
        this.videoFile = videoFile;
    }

    boolean isShown() {
        return shown;
    }

    void setShown() {
        shown = true;
    }

    boolean isReadyToShow() {
        return !shown && System.currentTimeMillis() < getExpirationTime()
                && (cacheType != 1 || (videoFile != null && videoFile.exists()));
    }
}
