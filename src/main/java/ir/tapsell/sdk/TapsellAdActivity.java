/*
 * Builds the ad screen in code around the ad, options and listener that AdManager hands back for
 * the launching intent. It then plays the video and checks the playback position to reveal the
 * skip button. Every way out, whether the video completes, playback fails, the user confirms a
 * skip or back, the call-to-action page finishes the activity or the activity is destroyed, goes
 * through end. end reports to AdManager at most once per activity, with whether the video
 * completed and how many seconds were watched.
 */
package ir.tapsell.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import ir.tapsell.sdk.network.suggestion.model.Creative;
import ir.tapsell.sdk.utils.BundledFont;
import ir.tapsell.sdk.utils.DimensionUtils;
import ir.tapsell.sdk.utils.TypefaceCache;
import ir.tapsell.sdk.utils.WebViewClientDefaultImpl;
import ir.tapsell.sdk.views.ViewCallback;
import ir.tapsell.sdk.views.ViewLayoutParams;

/**
 * The ad screen: plays the ad's video, lets the user skip once the creative allows it and open
 * its call to action, and tells AdManager how the show ended.
 */
public class TapsellAdActivity extends Activity implements ViewCallback {

    /**
     * Bound to the main looper so skipCheck runs on the UI thread, where the views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TapsellAd ad;
    private TapsellAdShowOptions options;
    private TapsellAdShowListener listener;
    private VideoView video;
    private TextView skip;
    private WebView page;
    /**
     * Set by end so the outcome is reported once and skipCheck stops rescheduling.
     */
    private boolean ended = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when there is nothing to show for this intent. The screen then closes before any
        // field is set, and end returns early because ad is null.
        Object[] shown = AdManager.getInstance().getShownAd(getIntent());
        if (shown == null) {
            finish();
            return;
        }
        ad = (TapsellAd) shown[0];
        options = (TapsellAdShowOptions) shown[1];
        listener = (TapsellAdShowListener) shown[2];
        // Option value 1 requests portrait and 2 requests landscape. Any other value leaves the
        // activity's orientation unchanged.
        if (options.getOrientation() == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (options.getOrientation() == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        video = new VideoView(this);
        root.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        ViewLayoutParams skipParams = new ViewLayoutParams();
        skipParams.label = "Skip";
        skipParams.gravity = Gravity.TOP | Gravity.END;
        skipParams.marginTop = 16;
        // Hidden until skipCheck finds enough of the video has played.
        skip = button(root, skipParams);
        skip.setVisibility(View.GONE);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });

        final Creative creative = ad.getSuggestion().getCreative();
        if (creative != null && creative.isCtaValid()) {
            ViewLayoutParams ctaParams = new ViewLayoutParams();
            ctaParams.label = "More";
            ctaParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            ctaParams.marginBottom = 24;
            button(root, ctaParams).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // page is assigned further down, but this runs only on a click after onCreate
                    // has finished, so it is set by then.
                    page.setVisibility(View.VISIBLE);
                    page.loadUrl(creative.getCtaUrl());
                    onOpen();
                }
            });
        }

        // Added after the buttons, so when visible it is drawn over the video and both buttons.
        page = new WebView(this);
        page.getSettings().setJavaScriptEnabled(true);
        page.setWebViewClient(new WebViewClientDefaultImpl(this));
        page.setVisibility(View.GONE);
        root.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Without direct show the video only loads, and it starts when the user taps it.
                if (options.isDirectShow()) {
                    video.start();
                }
            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video.start();
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                end(true);
                finish();
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                end(false);
                finish();
                return true;
            }
        });
        String location = ad.getVideoLocation();
        // A web address is streamed, and anything else is treated as the downloaded file's path.
        if (location.startsWith("http")) {
            video.setVideoURI(Uri.parse(location));
        } else {
            video.setVideoPath(location);
        }
        handler.post(skipCheck);
    }

    /**
     * Shows the skip button once the video has played the creative's share of it.
     */
    private final Runnable skipCheck = new Runnable() {
        @Override
        public void run() {
            // Recomputed on each run. A missing creative, skip config or percentage means the
            // button never shows, and polling goes on until the show ends.
            Creative creative = ad.getSuggestion().getCreative();
            Integer skipAt = creative == null || creative.getSkipConfig() == null ? null : creative.getSkipConfig().getSkipStartPercentage();
            int duration = video.getDuration();
            // Both sides are computed in long to avoid int overflow. For example, with a duration
            // of 30000 ms and a skip percentage of 25, the test is position*100 >= 750000, so the
            // button shows from 7500 ms. duration > 0 waits until the video has been prepared.
            if (skipAt != null && duration > 0 && video.getCurrentPosition() * 100L >= (long) duration * skipAt) {
                skip.setVisibility(View.VISIBLE);
            } else if (!ended) {
                // Checks again every half second. Once the button is visible, the loop stops.
                handler.postDelayed(this, 500);
            }
        }
    };

    private TextView button(FrameLayout root, ViewLayoutParams params) {
        TextView button = new TextView(this);
        button.setText(params.label);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0xCC1565C0);
        button.setTypeface(TypefaceCache.getTypeface(this, BundledFont.FONT_BKOODAK));
        // 12 dip of side padding and half that above and below.
        int padding = (int) DimensionUtils.dipToPixels(getResources(), 12);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, params.gravity);
        // A margin left null means none.
        layout.topMargin = params.marginTop == null ? 0 : (int) DimensionUtils.dipToPixels(getResources(), params.marginTop);
        layout.bottomMargin = params.marginBottom == null ? 0 : (int) DimensionUtils.dipToPixels(getResources(), params.marginBottom);
        root.addView(button, layout);
        return button;
    }

    @Override
    public void onOpen() {
        video.pause();
    }

    @Override
    public void onClose() {
        page.setVisibility(View.GONE);
        video.start();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open call-to-action page and resumes the video. Only otherwise does
        // it leave, unless the options disable back.
        if (page.getVisibility() == View.VISIBLE) {
            onClose();
        } else if (!options.isBackDisabled()) {
            leave();
        }
    }

    /**
     * Leaves the ad before its end; with dialogs on, the user confirms first.
     */
    private void leave() {
        if (!options.isShowDialogs()) {
            end(false);
            finish();
            return;
        }
        // Paused while the dialog is up. The Watch button resumes playback.
        video.pause();
        new AlertDialog.Builder(this).setMessage("Leave the ad? It will not be rewarded.")
                .setPositiveButton("Leave", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        end(false);
                        finish();
                    }
                })
                .setNegativeButton("Watch", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        video.start();
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The web client asked for the ad to close when the user returns from what it opened.
        // finish leads to onDestroy, which reports the show as not completed.
        if (requestCode == WebViewClientDefaultImpl.TO_BE_FINISHED_AFTER_RETURN_CODE) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Also an ad the call-to-action page closed ends here.
        end(false);
        // Stops the polling so it no longer runs against a destroyed view.
        handler.removeCallbacks(skipCheck);
        super.onDestroy();
    }

    private void end(boolean completed) {
        if (ended || ad == null) {
            return;
        }
        ended = true;
        // Integer division truncates, so 12999 ms counts as 12 seconds. A completed show reports
        // the full duration rather than the last position.
        int seconds = (completed ? video.getDuration() : video.getCurrentPosition()) / 1000;
        AdManager.getInstance().onShowFinished(getApplicationContext(), ad, listener, completed, seconds);
    }
}
