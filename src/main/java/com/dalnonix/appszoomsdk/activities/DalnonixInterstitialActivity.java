/*
 * Shows a full-screen image ad built from JSON passed in the intent extras. onCreate parses the
 * data, builds the views in setupLayout and then calls loadCreative. loadCreative starts a
 * ten-second timeout and fetches the image for the current orientation, either through the shared
 * image loader or a plain download task. The listeners and callbacks in this package share state
 * through the package-private fields: creativeLoading stays true until an image arrives and gates
 * every close path, animating guards the back key, and timeoutTimer is cancelled once the image
 * loads or fails.
 */
package com.dalnonix.appszoomsdk.activities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.dalnonix.appszoomsdk.Dalnonix;
import com.dalnonix.appszoomsdk.R;
import com.dalnonix.appszoomsdk.ads.EventTracker;
import com.dalnonix.appszoomsdk.ads.Logger;
import com.dalnonix.appszoomsdk.swipe.SwipeDismissTouchListener;
import com.dalnonix.appszoomsdk.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Ad" activity served with a full screen creativity.
 */
public class DalnonixInterstitialActivity extends Activity {
	/**
	 * Chooses how a tap on the creative is handled: 2 launches the app named by pkg, and any other
	 * value follows click_url. Defaults to 1 when the JSON has no action key.
	 */
	int action;
	/**
	 * True while the image loads or a click is being followed. While true, taps, both close
	 * buttons, swipes and the back key are ignored.
	 */
	boolean creativeLoading = true;
	String adTag;
	/**
	 * Set by the slide and fade-in listeners for the length of their animations. The back key is
	 * ignored while it is true.
	 */
	boolean animating = false;
	/**
	 * Holds the spinner, its circle and the loading text, centered behind the creative.
	 */
	RelativeLayout loaderOverlay;
	ImageView creativeImage;
	RelativeLayout adContainer;
	RelativeLayout creativeContainer;
	/**
	 * Zero-sized, invisible WebView that follows non-market click URLs so RedirectWebViewClient
	 * can catch store redirects.
	 */
	WebView redirectWebView;
	View loaderView;
	/**
	 * Keys read from it: action, img_vert and img_hori (each with url, w and h), click_url and
	 * pkg.
	 */
	JSONObject adData;
	/**
	 * Closes the activity if the creative or a click redirect takes longer than ten seconds.
	 * Created in loadCreative.
	 */
	CountDownTimer timeoutTimer;
	AnimationSet spinAnimation;
	AnimationSet fadeInAnimation;
	AnimationSet slideAnimation;
	AnimationSet dimAnimation;
	/**
	 * Cleared when external storage writes are not granted, which sends the image through
	 * ImageDownloadTask instead of the shared image loader.
	 */
	private boolean hasStoragePermission = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Logger.log(
					"Error: WRITE_EXTERNAL_STORAGE permission denied, unable to use cache",
					3);
			hasStoragePermission = false;
		}

		// jsonObject carries the ad description, and tag is passed along with every show and close
		// event.
		final String adJson = getIntent().getStringExtra("jsonObject");
		adTag = getIntent().getStringExtra("tag");
		try {
			// creo objeto con datos de json
			if (adJson != null)
				adData = new JSONObject(adJson);
			else
				finish();
			// When the extra was missing, adData is still null here, so this call throws
			// NullPointerException and the second catch closes the activity.
			if (adData.has("action"))
				action = adData.getInt("action");
			else
				action = 1;
			// Orientation is read once: both the image sizing and the choice of image depend on
			// it.
			int orientation = getResources().getConfiguration().orientation;
			// setupLayout must come first, because loadCreative and its callbacks use
			// creativeImage, creativeContainer and slideAnimation, which are built there.
			setupLayout(orientation);
			loadCreative(orientation);
		} catch (JSONException e) {
			Logger.log("Error: JSON error", 3);
			Logger.logException(e);
			finishActivity();

		} catch (NullPointerException e) {
			Logger.log("Error: JSON error", 3);
			Logger.logException(e);
			finishActivity();
		}
	}

	private boolean hasPermission(String permission) {
		return checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Builds the view tree. adContainer holds the hidden WebView, the loader overlay and the
	 * footer text, with creativeContainer added last so the image and close button draw on top.
	 */
	private void setupLayout(int orientation) {
		adContainer = new RelativeLayout(this);
		adContainer.setBackgroundColor(Color.parseColor("#2a2a32"));
		// A nonzero background resource from the SDK settings replaces the flat color.
		if (Dalnonix.getAdBackground() != 0)
			adContainer.setBackgroundResource(Dalnonix.getAdBackground());
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		creativeContainer = new RelativeLayout(this);
		creativeContainer.setLayoutParams(mainLayoutParams);
		// The image must exist before the close button, whose layout rules anchor to the image's
		// id.
		creativeImage = createCreativeImage(orientation);
		dimAnimation = createDimAnimation();
		fadeInAnimation = createFadeInAnimation();
		View closeButton = createCloseButton();
		loaderOverlay = createLoaderOverlay();
		RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(
				0, 0);
		redirectWebView = new WebView(this);
		redirectWebView.setLayoutParams(webViewLayoutParams);
		redirectWebView.setWebViewClient(new RedirectWebViewClient(this));
		redirectWebView.setVisibility(View.INVISIBLE);
		WebSettings webSettings = redirectWebView.getSettings();
		// JavaScript is enabled for the pages loaded from click_url.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		final RelativeLayout.LayoutParams poweredByParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		poweredByParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		poweredByParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		poweredByParams.setMargins(0, 0, 0, dpToPx(6));
		TextView poweredBy = new TextView(this);
		poweredBy.setLayoutParams(poweredByParams);
		poweredBy.setText("Powered by Dalnonix");
		poweredBy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		poweredBy.setTextColor(Color.parseColor("#9a9aa0"));
		creativeContainer.addView(creativeImage);
		creativeContainer.addView(closeButton);
		adContainer.addView(redirectWebView);
		adContainer.addView(loaderOverlay);
		adContainer.addView(poweredBy);
		// Added last so the creative covers the loader. CreativeClickListener brings the loader to
		// the front while it follows a click.
		adContainer.addView(creativeContainer);
		setContentView(adContainer, mainLayoutParams);
		// Corremos la rotacion del loader en el siguiente mensaje
		loaderView.post(new InterstitialAnimationTask(this));
	}

	/**
	 * Starts the timeout first, then requests the image for the orientation. If only the other
	 * orientation's image exists, it uses that one.
	 */
	private void loadCreative(int orientation) {
		// 10000 ms in total with 1000 ms ticks. onTick does nothing, so only the finish matters.
		timeoutTimer = new InterstitialTimeoutTimer(this,
				10000L, 1000L);
		timeoutTimer.start();
		try {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				String url = null;
				if (adData.has("img_vert"))
					url = adData.getJSONObject("img_vert").getString("url");
				else if (adData.has("img_hori"))
					url = adData.getJSONObject("img_hori").getString("url");

				// With permission and a URL, the shared loader reports through
				// PortraitImageCallback. Otherwise ImageDownloadTask fetches the bitmap; a null
				// URL makes its download fail, which closes the activity.
				if (hasStoragePermission && url != null) {
					Dalnonix.getImageLoader().displayImage(url, creativeImage,
							new PortraitImageCallback(this, url));
				} else
					new ImageDownloadTask(this, creativeImage).execute(url);
			} else {
				String url = null;
				if (adData.has("img_hori"))
					url = adData.getJSONObject("img_hori").getString("url");
				else if (adData.has("img_vert"))
					url = adData.getJSONObject("img_vert").getString("url");

				// Same split as portrait, reported through LandscapeImageCallback.
				if (hasStoragePermission && url != null) {
					Dalnonix.getImageLoader().displayImage(url, creativeImage,
							new LandscapeImageCallback(this, url));
				} else
					new ImageDownloadTask(this, creativeImage).execute(url);
			}
		} catch (JSONException e) {
			Logger.log("Error: JSON error", 3);
			Logger.logException(e);
			finishActivity();
		} catch (NullPointerException e) {
			Logger.log("Error: NullPointer error", 3);
			Logger.logException(e);
			finishActivity();
		}
		// Both listeners check creativeLoading, so taps and swipes before the image arrives are
		// ignored.
		creativeImage.setOnClickListener(new CreativeClickListener(this));
		// Swiping the container away goes to DismissTouchListener, which closes the ad.
		creativeImage.setOnTouchListener(new SwipeDismissTouchListener(creativeContainer, null,
				new DismissTouchListener(this)));
	}

	@Override
	public void onDestroy() {
		// The timeout and the redirect page end with the ad.
		if (timeoutTimer != null) timeoutTimer.cancel();
		if (redirectWebView != null) redirectWebView.destroy();
		super.onDestroy();
	}

	/**
	 * Sizes the image from the screen and the ad's w and h. In portrait, take the full width less
	 * two margins and scale the height by h/w. For example, at 480 dpi a 20 dp margin is 60 px, so
	 * a 1080 px wide screen and a 320x480 image give (1080-120)*480/320 = 1440 px. Landscape does
	 * the same from the height instead.
	 */
	private ImageView createCreativeImage(int orientation) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// The status bar height is subtracted only for landscape sizing.
		int availableHeight = height - getStatusBarHeight(this);
		ImageView creativeImage = new ImageView(this);
		try {
			// Imagen de pantalla lleno con margenes
			int margin;
			// Small screens in portrait get 20 dp margins; everything else gets 24 dp.
			if (!NetworkUtils.isLargeScreen(this)
					&& orientation == Configuration.ORIENTATION_PORTRAIT)
				margin = dpToPx(20);
			else
				margin = dpToPx(24);
			RelativeLayout.LayoutParams imageParams;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				int imageHeight;
				// Integer math multiplies before dividing, so the aspect ratio is not truncated to
				// a whole number first.
				if (adData.has("img_vert"))
					imageHeight = (width - margin * 2)
							* adData.getJSONObject("img_vert").getInt("h")
							/ adData.getJSONObject("img_vert").getInt("w");
				else
					imageHeight = (width - margin * 2)
							* adData.getJSONObject("img_hori").getInt("h")
							/ adData.getJSONObject("img_hori").getInt("w");
				imageParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, imageHeight);
			} else {
				int imageWidth;
				// Landscape starts from the available height and scales the width by w/h, the same
				// ratio turned around.
				if (adData.has("img_hori"))
					imageWidth = (availableHeight - margin * 2)
							* adData.getJSONObject("img_hori").getInt("w")
							/ adData.getJSONObject("img_hori").getInt("h");
				else
					imageWidth = (availableHeight - margin * 2)
							* adData.getJSONObject("img_vert").getInt("w")
							/ adData.getJSONObject("img_vert").getInt("h");
				imageParams = new RelativeLayout.LayoutParams(imageWidth,
						LayoutParams.MATCH_PARENT);
			}
			imageParams.setMargins(margin, margin, margin, margin);
			imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			creativeImage.setLayoutParams(imageParams);
			creativeImage.setAdjustViewBounds(true);
			creativeImage.setScaleType(ScaleType.CENTER_CROP);
			creativeImage.setId(R.id.creativeId);
		} catch (JSONException e) {
			Logger.logException(e);
			Logger.log("Error: JSON error", 3);
			finishActivity();
		}
		// Create slide animation
		slideAnimation = createSlideAnimation(height);
		return creativeImage;
	}

	/**
	 * Builds a circle bgSize dp wide with a loaderSize dp spinner centered in it and a label
	 * below. On large screens, 80 inside 124 gives a top margin of (124-80)/2 = 22 dp; otherwise
	 * (96-56)/2 = 20 dp.
	 */
	private RelativeLayout createLoaderOverlay() {
		int loaderSize, bgSize;
		if (NetworkUtils.isLargeScreen(this)) {
			loaderSize = 80;
			bgSize = 124;
		} else {
			loaderSize = 56;
			bgSize = 96;
		}
		RelativeLayout.LayoutParams loaderLayoutParameters = new RelativeLayout.LayoutParams(
				dpToPx(loaderSize), dpToPx(loaderSize));
		loaderLayoutParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loaderLayoutParameters.topMargin = dpToPx((bgSize - loaderSize) / 2);
		loaderView = new View(this);
		loaderView.setBackgroundResource(R.drawable.azloader);
		loaderView.setLayoutParams(loaderLayoutParameters);
		RelativeLayout.LayoutParams circleOverlayLayoutParameters = new RelativeLayout.LayoutParams(
				dpToPx(bgSize), dpToPx(bgSize));
		circleOverlayLayoutParameters
				.addRule(RelativeLayout.CENTER_HORIZONTAL);
		GradientDrawable circle = new GradientDrawable();
		circle.setColor(Color.parseColor("#35353e"));
		// A 124 dp radius is at least half of either circle size, so the shape draws as a full
		// circle.
		circle.setCornerRadius(dpToPx(124));
		circle.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		View circularBackgroundOverlay = new View(this);
		circularBackgroundOverlay.setLayoutParams(circleOverlayLayoutParameters);
		circularBackgroundOverlay.setBackgroundDrawable(circle);
		circularBackgroundOverlay.setId(R.id.bgLoaderId);
		RelativeLayout.LayoutParams loaderTextParameters = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loaderTextParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loaderTextParameters.addRule(RelativeLayout.BELOW,
				circularBackgroundOverlay.getId());
		loaderTextParameters.topMargin = dpToPx(4);
		TextView loaderText = new TextView(this);
		loaderText.setLayoutParams(loaderTextParameters);
		loaderText.setText("loading");
		loaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		loaderText.setTypeface(null, Typeface.ITALIC);
		loaderText.setTextColor(Color.parseColor("#9a9aa0"));
		RelativeLayout.LayoutParams overlayParameters = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		overlayParameters.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout circularLoaderOverlay = new RelativeLayout(this);
		circularLoaderOverlay.setLayoutParams(overlayParameters);
		circularLoaderOverlay.addView(circularBackgroundOverlay);
		circularLoaderOverlay.addView(loaderView);
		circularLoaderOverlay.addView(loaderText);
		// Kept in a field; LoaderSpinStarter starts it on loaderView.
		spinAnimation = createSpinAnimation();
		return circularLoaderOverlay;
	}

	/**
	 * Makes a close button 32 dp wide, or 40 dp on large screens, pinned to the image's top-right
	 * corner. Negative margins of half its size push it out so it straddles the corner. Uses the
	 * bundled bitmap when it decodes, otherwise a round text button.
	 */
	private View createCloseButton() {
		int tamCloseButton;
		if (!NetworkUtils.isLargeScreen(this))
			tamCloseButton = dpToPx(32);
		else
			tamCloseButton = dpToPx(40);
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				tamCloseButton, tamCloseButton);
		layoutParams.addRule(RelativeLayout.ALIGN_TOP, creativeImage.getId());
		layoutParams
				.addRule(RelativeLayout.ALIGN_RIGHT, creativeImage.getId());
		layoutParams.setMargins(0, -(tamCloseButton / 2),
				-(tamCloseButton / 2), 0);
		Bitmap closeButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.azclosebutton);
		// Try not to rely on always having resource R.drawable.azclosebutton
		if (closeButtonBitmap != null) {
			ImageView closeButton = new ImageView(this);
			closeButton.setImageBitmap(closeButtonBitmap);
			closeButton.setLayoutParams(layoutParams);
			closeButton.setAdjustViewBounds(true);
			closeButton.setScaleType(ScaleType.FIT_CENTER);
			closeButton.setOnClickListener(new CloseButtonListener(this));
			return closeButton;
		} else {
			// Fallback close button
			TextView closeButton = new TextView(this);
			closeButton.setText("X");
			closeButton.setTextColor(Color.WHITE);
			closeButton.setTypeface(null, Typeface.BOLD);
			closeButton.setGravity(Gravity.CENTER);
			closeButton.setLayoutParams(layoutParams);
			GradientDrawable fallbackCloseDrawable = new GradientDrawable();
			fallbackCloseDrawable.setCornerRadius(100.0f);
			fallbackCloseDrawable.setColor(Color.parseColor("#00BBFB"));
			closeButton.setBackgroundDrawable(fallbackCloseDrawable);
			closeButton.setOnClickListener(new FallbackCloseListener(this));
			return closeButton;
		}
	}

	/**
	 * One half-turn counterclockwise per second, repeated forever at a linear pace, so the spinner
	 * turns evenly.
	 */
	private AnimationSet createSpinAnimation() {
		// Create rotation animation for icon
		AnimationSet rotateAnimation = new AnimationSet(true);
		RotateAnimation rotAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotAnim.setDuration(1000);
		rotAnim.setRepeatCount(Animation.INFINITE);
		rotAnim.setRepeatMode(Animation.RESTART);
		rotateAnimation.addAnimation(rotAnim);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		return rotateAnimation;
	}

	/**
	 * A 300 ms fade from invisible to opaque. FadeInAnimationListener marks the activity as
	 * animating while it runs.
	 */
	private AnimationSet createFadeInAnimation() {
		// Create fade-in animation
		AnimationSet fadeAnimation = new AnimationSet(true);
		AlphaAnimation fadeAnim = new AlphaAnimation(0.0f, 1.0f);
		fadeAnim.setDuration(300);
		fadeAnimation.addAnimation(fadeAnim);
		fadeAnimation.setFillAfter(true);
		fadeAnimation.setAnimationListener(new FadeInAnimationListener(this));
		return fadeAnimation;
	}

	/**
	 * Slides up from height pixels below to the laid-out place in 500 ms, and fillAfter keeps it
	 * there. SlideAnimationListener shows the container at the start and hides the loader at the
	 * end.
	 */
	private AnimationSet createSlideAnimation(int height) {
		// Create slide up animation
		AnimationSet slideAnimation = new AnimationSet(true);
		TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f,
				height + 0, 0.0f);
		anim.setDuration(500);
		slideAnimation.addAnimation(anim);
		slideAnimation.setFillAfter(true);
		slideAnimation.setAnimationListener(new SlideAnimationListener(this));
		return slideAnimation;
	}

	/**
	 * Fades to 20% opacity in 300 ms and holds there, dimming the creative while a click is
	 * followed.
	 */
	private AnimationSet createDimAnimation() {
		// Create dim animation
		AnimationSet dimAnimation = new AnimationSet(true);
		AlphaAnimation dimAnim = new AlphaAnimation(1.0f, 0.2f);
		dimAnim.setDuration(300);
		dimAnimation.addAnimation(dimAnim);
		dimAnimation.setFillAfter(true);
		return dimAnimation;
	}

	/**
	 * Scales by densityDpi/160. For example, 24 dp at 320 dpi is 48 px; the cast drops any
	 * fraction.
	 */
	private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		return (int) (dp * (displayMetrics.densityDpi / 160f));
	}

	/**
	 * Back is always consumed, but it only closes the ad, with a close event, once the image is
	 * shown and no animation runs. Home does the reverse: it closes the ad only while loading or
	 * animating, stopping any redirect first, then falls through to the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!animating && !creativeLoading) {
				new EventTracker(this).sendEventWithTag(
						this.getResources().getString(R.string.DALNONIX_AD_CLOSE), getPackageName(),
						adTag, adData);
				finishActivity();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME && event.getRepeatCount() == 0) {
			if (animating || creativeLoading) {
				redirectWebView.stopLoading();
				new EventTracker(this).sendEventWithTag(
						this.getResources().getString(R.string.DALNONIX_AD_CLOSE), getPackageName(),
						adTag, adData);
				finishActivity();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Reads the platform's status_bar_height dimension and returns 0 when that resource is not
	 * found.
	 */
	private static int getStatusBarHeight(Activity activity) {
		int statusBarHeight = 0;
		int resourceId = activity.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = activity.getResources().getDimensionPixelSize(
					resourceId);
		}
		return statusBarHeight;
	}
	
	/**
	 * Passing 0, 0 to overridePendingTransition makes the activity leave without an exit
	 * animation.
	 */
	final void finishActivity() {
	    this.finish();
		this.overridePendingTransition(0, 0);
	}
}

/**
 * Starts spinAnimation on loaderView; both are created in createLoaderOverlay, so that must run
 * first.
 */
class LoaderSpinStarter implements Runnable {
	final DalnonixInterstitialActivity activity;

	LoaderSpinStarter(DalnonixInterstitialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loaderView.startAnimation(activity.spinAnimation);
	}
}
