package ir.tapsell.sdk;

/**
 * How an ad is shown: directShow plays it as soon as it can (otherwise a tap starts it),
 * backDisabled ignores the back key until it ends, orientation locks the screen (1 portrait,
 * 2 landscape, anything else free) and showDialogs asks before an ad is left early.
 */
public class TapsellAdShowOptions {
    private final boolean directShow;
    private final boolean backDisabled;
    private final int orientation;
    private final boolean showDialogs;

    public TapsellAdShowOptions(boolean directShow, boolean backDisabled, int orientation, boolean showDialogs) {
        this.directShow = directShow;
        this.backDisabled = backDisabled;
        this.orientation = orientation;
        this.showDialogs = showDialogs;
    }

    public boolean isDirectShow() {
        return directShow;
    }

    public boolean isBackDisabled() {
        return backDisabled;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isShowDialogs() {
        return showDialogs;
    }
}
