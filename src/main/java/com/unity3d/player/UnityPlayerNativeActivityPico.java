/*
 * Hosts a UnityPlayer view in an activity and can lay a frame-by-frame loading overlay above it
 * and mirror the player onto a presentation display. onCreate reads manifest metadata, system
 * properties and PicovrSDK config values, then either shows the player alone or a layered root
 * from executeLayout. onAttachedToWindow sizes the overlay, and onResume resumes the player and
 * enables the device at once or posts message 1 after 6000 ms. MyHandler then tears the overlay
 * down, pushes window features through PvrManager and clears shouldFinish. onPause pauses the
 * player, may finish the activity and always dismisses the presentation. Static fields (mhandler,
 * activitypico, loadingAnimation, shouldFinish, loadingDir) are shared across instances, and key
 * and motion events are forwarded to the player.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilerel.vrlib.PLOG;
import com.brilerel.vrlib.PicovrSDK;
import com.pvr.PvrManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several decisions depend on GetIntConfig(33) returning 1. That branch swaps the loading
 * directory, forces the overlay and starts native device calls.
 */
public class UnityPlayerNativeActivityPico extends Activity {
	/**
	 * Holds the value of the persist.pvr.loadanim property. The overlay path is taken when this is
	 * 1 and platformLogo is also 1.
	 */
	int loadAnimFlag = 0;
	/**
	 * Holds the manifest metadata value platform_high, which is 0 when the key is missing. A value
	 * of 1 makes onCreate pass this through a Context cast when building the player.
	 */
	private int highStatus = 0;
	/**
	 * Holds the manifest metadata value platform_logo, which is 0 when the key is missing.
	 */
	int platformLogo = 0;
	/**
	 * Replaced by every onCreate and bound to that instance. Message 1 ends the loading phase and
	 * message 2 makes the overlay visible.
	 */
	public static MyHandler mhandler = null;
	/**
	 * Assigned only by the first instance to reach the end of onCreate. Nothing in this class
	 * clears it.
	 */
	public static UnityPlayerNativeActivityPico activitypico = null;

	/**
	 * A relative path, reassigned in onCreate from config 33. calculateParams scans it directly,
	 * and getCountDrawable scans its img subfolder.
	 */
	private static String loadingDir = "system/media/LoadingRes";
	/**
	 * Created in executeLayout and set to null after teardown, either in onPause or by message 1.
	 * Because it is static, a later instance sees whatever the previous one left.
	 */
	static FrameAnimation loadingAnimation;
	/**
	 * True only while the loading overlay is up, so back finishes the activity. Message 1 resets
	 * it to false.
	 */
	boolean finishOnBack = false;
	private RelativeLayout rootLayout = null;
	private RelativeLayout animationLayout = null;
	/**
	 * onPause may finish the activity only while this is true. Message 1 sets it to false, and no
	 * shown code sets it back.
	 */
	public static boolean shouldFinish = true;

	private DisplayManager displayManager;
	private ExternalDislay externalPresentation;


	protected UnityPlayer mUnityPlayer;
	protected SurfaceView mPresentationView;
	/**
	 * True when config 16 is 0. It stops onPause from quitting the player and finishing.
	 */
	private boolean keepRunning = false;

    protected void onCreate(Bundle savedInstanceState) {


		// Window features must be requested before any content is set. The loading-overlay branch
		// below repeats this request before its setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// The CPU level is raised here and dropped to 0 in onPause.
		PLOG.I("UnityPlayerNativeActivityPico", "onCreate set cpu 9999");
		PicovrSDK.SetCpuLevel(9999);

		// When config 33 is not 1, the manifest value platform_sbf is applied only if it is 0 or 1
		// and differs from config 9. Example: platform_sbf = 1 with config 9 = 0 calls
		// setSingleBuffer(1). A missing key gives -1, and nothing is changed.
		if (PicovrSDK.GetIntConfig(33) == 1) {
		} else {
			int singleBufferFlag = getSingleBufferFlag();
			if (singleBufferFlag == 0
					|| singleBufferFlag == 1) {
				int currentFlag = PicovrSDK
						.GetIntConfig(9);

				if (currentFlag != singleBufferFlag) {
					PicovrSDK.setSingleBuffer(singleBufferFlag);
				}
			}
		}
		highStatus = getHighStatus();
		getWindow().takeSurface(null);
		// RGBX_8888 is a 32-bit format with no alpha channel, so the window is opaque.
		getWindow().setFormat(PixelFormat.RGBX_8888);
		if (highStatus == 1) {
			mUnityPlayer = new UnityPlayer((Context) this);
		} else {
			mUnityPlayer = new UnityPlayer(this);
		}
		mhandler = new MyHandler(this);

		// Picks which loading resource folder is used before the layout and the frame list are
		// built.
		if (PicovrSDK.GetIntConfig(33) == 1) {
			loadingDir = "system/media/2dloading";
			Log.i("UnityPlayerNativeActivityPico", "VR9, 2D loading dir: " + loadingDir);
		} else {
			loadingDir = "system/media/LoadingRes";
			Log.i("UnityPlayerNativeActivityPico", "2D loading dir: " + loadingDir);
		}

		loadAnimFlag = UnityPlayerNativeActivityPico.getLoadAnimProp();
		platformLogo = getLoadingImage();
		// The overlay is shown when both the property and the metadata are 1, or when config 33 is
		// 1. Back then finishes the activity, and enabling the device waits for message 1 (see
		// onResume).
		if ((loadAnimFlag == 1 && platformLogo == 1)
				|| PicovrSDK.GetIntConfig(33) == 1) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);


			rootLayout = executeLayout();
			// Must follow executeLayout, because calculateParams reads loadingAnimation's layout
			// params and sets its background. A null result keeps the full-screen size.
			ViewGroup.LayoutParams params = calculateParams(loadingAnimation);
			if (params != null) {
				Log.i("UnityPlayerNativeActivityPico",
						"Text config " + params.width + "   " + params.height);
				loadingAnimation.setImage(params.width, params.height);
			}
			// Frame paths arrive sorted by their suffix (see getCountDrawable). An empty list
			// results when the img folder is missing.
			List framePaths = getCountDrawable(loadingDir);
			loadingAnimation.setmBitmapResourcePath((ArrayList) framePaths);
			setContentView(rootLayout);
			loadingAnimation.setGapTime(30);
			finishOnBack = true;
			pendingEnable = true;
		} else {
			setContentView(mUnityPlayer);
		}


		displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);

		// Mirroring needs at least one presentation display and persist.pvr.wfd.enable = 1. On API
		// 23+ without overlay permission, the settings screen for this package opens instead.
		// onResume repeats the check, so the presentation can be created after returning from
		// settings.
		Display[] presentationDisplays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
		Log.i("UnityPlayerNativeActivityPico", "presentationDisplays.length " + presentationDisplays.length);

		Log.i("UnityPlayerNativeActivityPico", "WFDEnableStatus = " + getWfdEnableProp());

		if (presentationDisplays.length > 0 && getWfdEnableProp() == 1) {

			if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
				Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				if (PicovrSDK.GetIntConfig(23) == 1) {
					// Config 23 = 1 locks the activity to user portrait before mirroring.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
				}
				LinearLayout layout = new LinearLayout(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				layout.setBackgroundColor(Color.WHITE);
				TextView textView = new TextView(this);
				LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.addView(textView, textParams);

				// Only the first presentation display is used.
				CreatePresentation(presentationDisplays[0]);
			}
		}

		mUnityPlayer.requestFocus();

		if (activitypico == null) {
			activitypico = this;
		}

		// Read once per onCreate and used by onPause.
		this.keepRunning = PicovrSDK.getIntConfig(16) == 0;


		int logicFlow = PicovrSDK.GetIntConfig(33);
		Log.i("UnityPlayerNativeActivityPico", "onCreate get iLogicFlow = " + logicFlow);

		// MSAA comes from manifest metadata and is mapped in initPortalSdk. If the package lookup
		// fails, it is logged and the portal SDK stays uninitialised.
		if (PicovrSDK.GetIntConfig(33) == 1) {
			Log.i("UnityPlayerNativeActivityPico", "onCreate get iLogicFlow = 1, VR9");
			AvrAPI.initAtw(this, 0);
			try {
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				int msaa = appInfo.metaData.getInt("MSAA");
				Log.d("UnityPlayerNativeActivityPico", "get metaData MSAA = " + msaa);
				initPortalSdk(msaa);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				Log.e("UnityPlayerNativeActivityPico", "get metaData exception !");
			}
		}

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		changeSurface();
	}

	/**
	 * Runs from onAttachedToWindow, once the window and its title exist. Both branches stretch the
	 * overlay to the default display's full width and height, centred. The overlay branch also
	 * sends PvrManager strings of the form "0,<title>" and "0,SurfaceView--<title>". Per the log
	 * text, feature 0 carries the mode and feature 1 the orientation. MyHandler later sends the
	 * matching VR values.
	 */
	public void changeSurface() {
		if (PicovrSDK.GetIntConfig(33) == 1) {
			Log.i("UnityPlayerNativeActivityPico", "LogicFlow is 1, VR9 start onAttachedToWindow");
			WindowManager wm = this.getWindowManager();
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();

			// The cast holds because executeLayout gave the overlay RelativeLayout.LayoutParams
			// and added it to a RelativeLayout.
			android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) loadingAnimation
					.getLayoutParams();
			Log.i("UnityPlayerNativeActivityPico", "width  " + width + "  " + height);
			params.height = height;
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.width = width;
			loadingAnimation.setLayoutParams(params);
		} else if (loadAnimFlag == 1 && platformLogo == 1) {
			Log.i("UnityPlayerNativeActivityPico",
					"start  setting vrmode 2d and ORIENTATION 0");
			// Feature 2 receives the window title and the SurfaceView-prefixed title, each tagged
			// ",loading".
			PvrManager.getInstance(this).setSystemFeatures(
					2,
					"0" + ","
							+ getWindow().getAttributes().getTitle()
							.toString() + ",loading");
			PvrManager.getInstance(this).setSystemFeatures(
					2,
					"0" + ","
							+ "SurfaceView--"
							+ getWindow().getAttributes().getTitle()
							.toString() + ",loading");

			PvrManager.getInstance(this).setSystemFeatures(
					0,
					"0"
							+ ","
							+ getWindow().getAttributes().getTitle()
							.toString());
			PvrManager.getInstance(this).setSystemFeatures(
					1,
					"0"
							+ ","
							+ getWindow().getAttributes().getTitle()
							.toString());
			PvrManager.getInstance(this).setSystemFeatures(
					0,
					"0"
							+ ","
							+ "SurfaceView--"
							+ getWindow().getAttributes().getTitle()
							.toString());
			PvrManager.getInstance(this).setSystemFeatures(
					1,
					"0"
							+ ","
							+ "SurfaceView--"
							+ getWindow().getAttributes().getTitle()
							.toString());

			Log.i("UnityPlayerNativeActivityPico",
					" set vrmode 2d and ORIENTATION 0 end");
			WindowManager wm = this.getWindowManager();
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();

			android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) loadingAnimation
					.getLayoutParams();
			Log.i("UnityPlayerNativeActivityPico", "width  " + width + "  " + height);
			params.height = height;
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.width = width;
			loadingAnimation.setLayoutParams(params);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("UnityPlayerNativeActivityPico", "onActivityResult requestCode=" + requestCode);
		if (32973 == requestCode) {
			JSONObject result = new JSONObject();
			try {
				result.put("requestCode", requestCode);
				result.put("resultCode", resultCode);
				if (data != null) {
					result.put("error", data.getStringExtra("error"));
					result.put("error_type", data.getStringExtra("error_type"));
					result.put("error_description", data.getStringExtra("error_description"));
					result.put("user_token", data.getExtras().getString("user_token"));
					result.put("scope", data.getExtras().getString("scope"));

				} else {
					Log.d("UnityPlayerNativeActivityPico", "Parse pay data is null");
				}
				UnityPlayer.UnitySendMessage("PicoPayment", "ActivityForResultCallback", result.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the system-wide brightness mode, not this window's setting.
	 */
	public static void stopAutoBrightness(Activity activity) {
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	public static void startAutoBrightness(Activity activity) {
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	/**
	 * Maps 0–255 onto the window's 0–1 range: 255 gives 1.0 and 128 gives about 0.502. Only this
	 * window is affected.
	 */
	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = brightness * (1f / 255f);
		Log.d("try", "set  lp.screenBrightness == " + lp.screenBrightness);
		activity.getWindow().setAttributes(lp);

	}

	/**
	 * Builds the presentation around the same UnityPlayer and shows it. mPresentationView is set
	 * to its SurfaceView afterwards. Below Android 8 the window type is TYPE_PHONE, from 8 to 10
	 * it is TYPE_APPLICATION_OVERLAY, and from 11 the type is left unchanged.
	 */
	protected void CreatePresentation(Display display) {

		Log.d("UnityPlayerNativeActivityPico", "LLLL CreatePresentation");

		externalPresentation = new ExternalDislay(getApplicationContext(), display, mUnityPlayer);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// From Android 11 the presentation has its own window context of the presentation
			// type, which another window type would not match.
			Log.d("UnityPlayerNativeActivityPico", "LLLL CreatePresentation TYPE_PRESENTATION");
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Log.d("UnityPlayerNativeActivityPico", "LLLL CreatePresentation TYPE_APPLICATION_OVERLAY");
			externalPresentation.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}
		else{
			externalPresentation.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
		}
		externalPresentation.show();

		mPresentationView = externalPresentation.getSurfaceView();
	}
	/**
	 * Does nothing when no presentation exists, so onPause can call it on every pause.
	 */
	protected void DismissPresentation() {
		Log.d("UnityPlayerNativeActivityPico", "LLLL DismissPresentation");
		if (externalPresentation != null)
		{
			mPresentationView = null;
			externalPresentation.dismiss();
			externalPresentation = null;
		}
	}

	@Override
	protected void onDestroy() {
		// The player is shut down before the activity's own teardown.
		mUnityPlayer.quit();
		super.onDestroy();

	}

	// Maps the MSAA sample count from the manifest to the portal SDK init flag.
	public void initPortalSdk(int msaa) {
		Log.d("UnityPlayerNativeActivityPico", "initPortalSdk enter " + msaa);

		// Supported sample counts are 0, 2, 4 and 8, each with its own init flag. Any other value,
		// such as 1 or 16, is only logged and the portal SDK is not initialised.
		if (msaa == 0) {
			nativeInitPortalSdk(65536);
		} else if (msaa == 2) {
			nativeInitPortalSdk(66048);
		} else if (msaa == 4) {
			nativeInitPortalSdk(66560);
		} else if (msaa == 8) {
			nativeInitPortalSdk(67584);
		} else {
			Log.e("UnityPlayerNativeActivityPico", "msaa is " + msaa);
		}
	}

	/**
	 * Native entry points. Calling any of them before its library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public native void nativeInitPortalSdk(int flag);

	public native void nativeEnableDevice();

	public native void nativeDisableDevice();

	public native void nativeawStartHeadTracker();

	public native void nativeawStopHeadTracker();

	protected void onPause() {
		super.onPause();
		PLOG.I("UnityPlayerNativeActivityPico", "onPause set cpu 0");
		PicovrSDK.SetCpuLevel(0);
		// If the overlay is still up in the config 33 branch, pending message 1 is removed, the
		// overlay is freed and the process exits. The rest of onPause never runs in that case.
		if (PicovrSDK.GetIntConfig(33) == 1) {

			if (loadingAnimation != null) {
				Log.d("UnityPlayerNativeActivityPico", "stop animation");
				mhandler.removeMessages(1);
				loadingAnimation.stop();
				loadingAnimation.setVisibility(View.GONE);
				loadingAnimation.bgrecyle();
				loadingAnimation = null;
				System.gc();
				System.exit(0);
			}
		}

		// The activity finishes only when all of these hold: isViewCovered reports the decor view
		// uncovered, no presentation display is attached, shouldFinish is still true and
		// keepRunning is false.
		if (!isViewCovered(getWindow().getDecorView())) {
			Display[] presentationDisplays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
			if(presentationDisplays.length == 0){
				if(shouldFinish&&!keepRunning) {
					mUnityPlayer.quit();
					finish();
				}
			}

		}

		int logicFlow = PicovrSDK.GetIntConfig(33);
		Log.i("UnityPlayerNativeActivityPico", "onPause get iLogicFlow = " + logicFlow);
		// The config 33 branch stops head tracking and the device before pausing the player and
		// leaving VR mode. onResume reverses these steps.
		if (PicovrSDK.GetIntConfig(33) == 1) {
			Log.i("UnityPlayerNativeActivityPico", "onPause get iLogicFlow = 1, VR9");
			nativeawStopHeadTracker();
			nativeDisableDevice();
			mUnityPlayer.pause();
			AvrAPI.setVrMode(this, false);
		} else {
			mUnityPlayer.pause();
		}
		// The presentation is dropped on every pause. onResume rebuilds it if the display is still
		// present.
		DismissPresentation();
	}

	protected void onStop() {
		super.onStop();

	}

	protected void onResume() {
		Log.i("UnityPlayerNativeActivityPico", "======onResume111111111===");
		super.onResume();

		int logicFlow = PicovrSDK.GetIntConfig(33);
		Log.i("UnityPlayerNativeActivityPico", "onResume get iLogicFlow = " + logicFlow);
		if (PicovrSDK.GetIntConfig(33) == 1) {
			Log.i("UnityPlayerNativeActivityPico", "onResume get iLogicFlow = 1, VR9");
			mUnityPlayer.resume();
			// pendingEnable is true only after the overlay path in onCreate. The device is then
			// enabled by message 1 after 6000 ms, which also removes the overlay.
			if (pendingEnable == false) {
				nativeEnableDevice();
			} else {
				Message msg = new Message();
				msg.what = 1;
				mhandler.sendMessageDelayed(msg, 6000);
			}
			nativeawStartHeadTracker();
			AvrAPI.setVrMode(this, true);
		}

		Display[] presentationDisplays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
		Log.i("UnityPlayerNativeActivityPico", "LLLL presentationDisplays.length = " + presentationDisplays.length);
		if (presentationDisplays.length > 0 && getWfdEnableProp() == 1) {

			if (Build.VERSION.SDK_INT >= 23) {
				if (!Settings.canDrawOverlays(this)) {
					Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
					intent.setData(Uri.parse("package:" + getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					// onCreate may already have created the presentation, so a second one is not
					// built.
					if (externalPresentation != null)
					{
						Log.d("UnityPlayerNativeActivityPico", "LLLL mPresentation already exist  should only be after onCreate");
					}
					else
					{

						CreatePresentation(presentationDisplays[0]);
					}
				}
			} else {
				if (externalPresentation != null)
				{
					Log.d("UnityPlayerNativeActivityPico", "LLLL mPresentation already exist  should only be after onCreate");
				}
				else {
					CreatePresentation(presentationDisplays[0]);
				}
			}
		}


		// Runs on every resume. In the config 33 branch the player was already resumed above.
		mUnityPlayer.resume();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);

	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE events go straight to the player. All other events pass through super,
		// which routes them to onKeyDown and onKeyUp and from there to the player.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			return mUnityPlayer.injectEvent(event);
		}
		else{
			int action = event.getAction();
			// key code 1001 is passed on as gamepad button A
			if(event.getKeyCode()== 1001)
			{
				// The two-argument constructor keeps only the action and the new key code. Repeat
				// count, meta state and source are not carried over.
				event = new KeyEvent(action, KeyEvent.KEYCODE_BUTTON_A);
			}
			return super.dispatchKeyEvent(event);
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// While loading, back finishes the activity, but the event is still forwarded to the
		// player.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (finishOnBack) {
				finish();
			}
		}

		return mUnityPlayer.injectEvent(event);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean isHbServiceExisted(Context context) {
		String serviceName = "com.picovr.picovrlib.hummingbird.HummingBirdControllerService";
		String packageName = "com.picovr.hummingbirdsvc";

		return isServiceExisted(context, serviceName, packageName);
	}

	/**
	 * Matches a running service by exact class name and exact package name. An empty list or no
	 * match returns false.
	 */
	public boolean isServiceExisted(Context context, String serviceName, String packageName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (!(serviceList.size() > 0)) {
			return false;
		}

		for (int i = 0; i < serviceList.size(); i++) {
			ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
			ComponentName component = serviceInfo.service;
			if (component.getClassName().equals(serviceName) && component.getPackageName().equals(packageName)) {
				Log.d("UnityPlayerNativeActivityPico", "HB Service Class Name=" + component.getClassName());
				Log.d("UnityPlayerNativeActivityPico", "HB Service Package Name=" + component.getPackageName());
				return true;
			}
		}
		return false;
	}

	/**
	 * With the overlay enabled, resets features 0 and 1 of the SurfaceView window to "0". The log
	 * lines are written either way.
	 */
	public void PauseSurface() {
		Log.i("UnityPlayerNativeActivityPico", " pause start setting vrmode 2d and ORIENTATION 0 ");
		if (loadAnimFlag == 1 && platformLogo == 1) {
			PvrManager.getInstance(this).setSystemFeatures(
					0,
					"0"
							+ ","
							+ "SurfaceView--"
							+ getWindow().getAttributes().getTitle()
							.toString());

			PvrManager.getInstance(this).setSystemFeatures(
					1,
					"0"
							+ ","
							+ "SurfaceView--"
							+ getWindow().getAttributes().getTitle()
							.toString());

		}

		Log.i("UnityPlayerNativeActivityPico", " set vrmode 2d and ORIENTATION 0 end");
	}

	public void resumeSurface() {
		// Only acts while the overlay is enabled and still exists, that is, before message 1 has
		// freed it.
		if (loadAnimFlag == 1 && platformLogo == 1&& loadingAnimation != null) {
			loadingAnimation.drawblack();
		}
	}

	/**
	 * Frames are files containing loading_animation_ in dirpath/img. They play in listFiles order,
	 * unsorted, at 42 ms each and loop. Returns null when the folder is missing.
	 */
	public AnimationDrawable setAnimation(ImageView imageView, String dirpath) {

		AnimationDrawable animationDrawable = new AnimationDrawable();

		File dirFile = new File(dirpath + "/img");
		if (!dirFile.exists()) {
			return null;
		}
		for (int i = 0; i < dirFile.listFiles().length; i++) {
			File imgFile = dirFile.listFiles()[i];
			if (imgFile.getName().contains("loading_animation_")) {
				Log.i("UnityPlayerNativeActivityPico", "file path is "
						+ imgFile.getAbsolutePath());
				Drawable drawable = Drawable
						.createFromPath(imgFile.getAbsolutePath());
				animationDrawable.addFrame(drawable, 42);
			}
		}
		animationDrawable.setOneShot(false);
		imageView.setImageDrawable(animationDrawable);

		return animationDrawable;
	}

	/**
	 * Collects the absolute paths of files containing loading_animation_ in dirpath/img. An empty
	 * list is returned when the folder is missing.
	 */
	public List getCountDrawable(String dirpath) {
		File dirFile = new File(dirpath + "/img");
		List framePaths = new ArrayList<String>();

		if (!dirFile.exists()) {
			return framePaths;
		}

		for (int i = 0; i < dirFile.listFiles().length; i++) {
			File imgFile = dirFile.listFiles()[i];
			if (imgFile.getName().contains("loading_animation_")) {
				Log.i("UnityPlayerNativeActivityPico", "file path is "
						+ imgFile.getAbsolutePath());

				framePaths.add(imgFile.getAbsolutePath());
			}
		}
		// Sorts by the text between the last '_' and the first '.' of the whole path, compared as
		// strings, ignoring case. So loading_animation_10.png comes before
		// loading_animation_2.png. The path must contain no '.' before the extension, because
		// indexOf takes the first dot.
		Collections.sort(framePaths, new Comparator<String>(){
			@Override
			public int compare(final String o1, final String o2) {
				return  o1.substring(o1.lastIndexOf("_")+1,o1.indexOf(".")).compareToIgnoreCase(o2.substring(o2.lastIndexOf("_") + 1, o2.indexOf(".")));
			}
		});
		return framePaths;
	}
	/**
	 * Keeps a strong reference to the activity it was built for. dispatchMessage runs the default
	 * handling first and then acts on msg.what.
	 */
	public static class MyHandler extends Handler {

		private UnityPlayerNativeActivityPico activity;

		public MyHandler(UnityPlayerNativeActivityPico activity) {
			this.activity = activity;
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case 1:
					Log.i("UnityPlayerNativeActivityPico",
							"remove Imageview " + activity.loadAnimFlag);

					// Frees the overlay, then enables the device if onResume deferred it. The
					// order means the device only starts once loading is cleared.
					if (PicovrSDK.GetIntConfig(33) == 1) {
						Log.d("UnityPlayerNativeActivityPico", "VR9 handle message 1, animation is "+UnityPlayerNativeActivityPico.loadingAnimation);

						activity.finishOnBack = false;
						if (UnityPlayerNativeActivityPico.loadingAnimation != null) {
							UnityPlayerNativeActivityPico.loadingAnimation.stop();
							UnityPlayerNativeActivityPico.loadingAnimation.setVisibility(View.GONE);
							UnityPlayerNativeActivityPico.loadingAnimation.bgrecyle();
							UnityPlayerNativeActivityPico.loadingAnimation = null;
							System.gc();
						}
						else {
							Log.d("UnityPlayerNativeActivityPico", "VR9 handle message 1, animation is null!");
						}
						if (activity.pendingEnable) {
							activity.nativeEnableDevice();
							activity.pendingEnable = false;
						}


					} else if (activity.loadAnimFlag == 1
							&& activity.platformLogo == 1) {

						// Switches the plain window and then the SurfaceView window back from the
						// loading values set in changeSurface.
						Log.i("UnityPlayerNativeActivityPico", " start setting vrmode VR ");
						PvrManager.getInstance(activity).setSystemFeatures(
								0,
								"1"
										+ ","
										+ activity.getWindow().getAttributes()
										.getTitle().toString());


						int viewOrientation = PicovrSDK.GetIntConfig(23);
						int orientationDegrees = 0;
						// Config 23 values 0–3 map to 0, 90, 180 and 270 degrees. Any other value
						// leaves 0.
						if (viewOrientation == 0) {
							orientationDegrees = 0;
						} else if (viewOrientation == 1) {
							orientationDegrees = 90;
						} else if (viewOrientation == 2) {
							orientationDegrees = 180;
						} else if (viewOrientation == 3) {
							orientationDegrees = 270;
						}
						Log.i("UnityPlayerNativeActivityPico", "start seting  ORIENTATION  " + orientationDegrees);

						PvrManager.getInstance(activity).setSystemFeatures(
								1, orientationDegrees + ","
										+ "SurfaceView--"
										+ activity.getWindow().getAttributes()
										.getTitle().toString());

						PvrManager.getInstance(activity).setSystemFeatures(
								0,
								"1"
										+ ","
										+ "SurfaceView--"
										+ activity.getWindow().getAttributes()
										.getTitle().toString());




						Log.i("UnityPlayerNativeActivityPico", " end setting vrmode VR and ORIENTATION "
								+ orientationDegrees);

						activity.finishOnBack = false;
						if (UnityPlayerNativeActivityPico.loadingAnimation != null) {
							UnityPlayerNativeActivityPico.loadingAnimation.stop();
							UnityPlayerNativeActivityPico.loadingAnimation.setVisibility(View.GONE);
							UnityPlayerNativeActivityPico.loadingAnimation.bgrecyle();
							UnityPlayerNativeActivityPico.loadingAnimation = null;
							System.gc();

						} else {
							Log.e("UnityPlayerNativeActivityPico", "msg 1 received, but animation is null.");
						}
					}
					else {
						Log.i("loading_dbg", "finish .....");
					}
					// Set on every message 1, whichever branch ran, so later pauses no longer
					// finish the activity.
					shouldFinish = false;
					break;
				// Shows the overlay again, provided it is enabled and has not been freed.
				case 2:
					if (activity.loadAnimFlag == 1 && activity.platformLogo == 1
							&& UnityPlayerNativeActivityPico.loadingAnimation != null) {
						UnityPlayerNativeActivityPico.loadingAnimation
								.setVisibility(View.VISIBLE);
					}
					break;

				default:
					break;
			}
		}

	}

	public int getLoadingImage() {

		int retValue = 0;
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 for a missing key, so the overlay stays off unless
			// platform_logo is set.
			retValue = appInfo.metaData.getInt("platform_logo");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return retValue;
	}

	public int getSingleBufferFlag() {
		int retValue = -1;
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// Returns -1 when the key is missing, which onCreate treats as "leave single-buffer
			// mode as it is".
			retValue = appInfo.metaData.getInt("platform_sbf",-1);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return retValue;
	}

	public int getHighStatus() {
		int retValue = 0;
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			retValue = appInfo.metaData.getInt("platform_high");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return retValue;

	}

	/**
	 * Scans loadingDir itself, not img. config.txt gives width, height and scale as key=value
	 * lines, and an inside_background_img file becomes the overlay background. Keys match by
	 * substring, and a parse error stops reading that file. Example: width=400, height=300,
	 * scale=1.5 gives 600×450. A zero width or height returns null. A missing scale leaves 0, so
	 * the size becomes 0×0. The animation's own params object is changed and returned.
	 */
	public ViewGroup.LayoutParams calculateParams(FrameAnimation animation) {
		ViewGroup.LayoutParams params = animation.getLayoutParams();
		int text_width = 0;
		int text_height = 0;
		float text_scale = 0;
		File configDir = new File(loadingDir);
		if (!configDir.exists()) {
			return null;
		}
		for (int i = 0; i < configDir.listFiles().length; i++) {
			File file = configDir.listFiles()[i];
			if (file.getName().equals("config.txt")) {
				try {
					BufferedReader br = new BufferedReader(new FileReader(
							file));
					String line = null;
					while ((line = br.readLine()) != null) {
						if (line.contains("width")
								&& line.split("=").length > 1) {
							String s = line.trim();
							String[] res = s.split("=");
							text_width = Integer.parseInt(res[1].trim());
						} else if (line.contains("height")
								&& line.split("=").length > 1) {
							String s = line.trim();
							String[] res = s.split("=");
							text_height = Integer.parseInt(res[1].trim());

						} else if (line.contains("scale")
								&& line.split("=").length > 1) {
							String s = line.trim();
							String[] res = s.split("=");
							text_scale = Float.parseFloat(res[1].trim());

						}
					}
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (file.getName().contains("inside_background_img")) {
				Log.i("UnityPlayerNativeActivityPico", "file path is "
						+ file.getAbsolutePath());
				loadingAnimation.setBgSrc(file.getAbsolutePath());
			}
		}
		if (text_width == 0 || text_height == 0) {
			return null;
		}
		params.width = (int) (text_width * text_scale);
		params.height = (int) (text_height * text_scale);
		Log.i("UnityPlayerNativeActivityPico", "calculateParams Text config "
				+ params.width + "   " + params.height);

		return params;
	}

	/**
	 * The player sits in a full-size LinearLayout. The overlay layer is added after it, so it
	 * draws above. setZOrderOnTop also places the overlay's surface above the window.
	 * isViewCovered relies on this child order.
	 */
	public RelativeLayout executeLayout() {
		RelativeLayout frameLayout = new RelativeLayout(this);
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout surfaceLayout = new LinearLayout(this);
		surfaceLayout.setOrientation(LinearLayout.VERTICAL);
		surfaceLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		surfaceLayout.addView(mUnityPlayer);

		frameLayout.addView(surfaceLayout);

		animationLayout = new RelativeLayout(this);
		animationLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		loadingAnimation = new FrameAnimation(this);
		if (loadingAnimation == null) {
			Log.i("UnityPlayerNativeActivityPico",
					"executeLayout, animation created NULL" + loadingAnimation);
		}
		loadingAnimation.setZOrderOnTop(true);
		RelativeLayout.LayoutParams aniParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		loadingAnimation.setLayoutParams(aniParams);
		animationLayout.addView(loadingAnimation);

		frameLayout.addView(animationLayout);

		return frameLayout;
	}

	/**
	 * Runs getprop once and reads the first line of output. No output or an IOException gives 0. A
	 * non-numeric value throws NumberFormatException from parseInt, outside the try.
	 */
	private static int getLoadAnimProp() {
		int res = 0;
		String line = null;

		try {
			String propName = "persist.pvr.loadanim";

			Process p = Runtime.getRuntime().exec("getprop " + propName);
			InputStreamReader ir = new InputStreamReader(p.getInputStream());
			BufferedReader input = new BufferedReader(ir);
			line = input.readLine();
			input.close();
			p.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (line != null && !line.isEmpty()) {
			res = Integer.parseInt(line);
		}

		return res;
	}

	/**
	 * Works like getLoadAnimProp but for persist.pvr.wfd.enable. Each call starts a new getprop
	 * process, and this runs twice in onCreate and again in every onResume.
	 */
	private static int getWfdEnableProp() {
		int res = 0;
		String line = null;

		try {
			String propName = "persist.pvr.wfd.enable";

			Process p = Runtime.getRuntime().exec("getprop " + propName);
			InputStreamReader ir = new InputStreamReader(p.getInputStream());
			BufferedReader input = new BufferedReader(ir);
			line = input.readLine();
			input.close();
			p.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (line != null && !line.isEmpty()) {
			res = Integer.parseInt(line);
		}

		return res;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed already finishes by default, so the extra finish only matters if
		// that default is changed.
		if (finishOnBack) {
			finish();
		}
	}


	/**
	 * Set in onCreate's overlay path and cleared by message 1 once nativeEnableDevice has run.
	 */
	boolean pendingEnable = false;

	/**
	 * Reports "covered" if the view is not fully visible, any ancestor is not VISIBLE, or any
	 * sibling after it or after an ancestor overlaps its on-screen rect. For a fully shown decor
	 * view the parent is not a ViewGroup, so the loop never runs and the result is false.
	 */
	public boolean isViewCovered(final View view) {
		View currentView = view;

		Rect currentViewRect = new Rect();
		boolean partVisible = currentView.getGlobalVisibleRect(currentViewRect);
		boolean totalViewVisible = currentViewRect.bottom - currentViewRect.top >= view.getMeasuredHeight()
				&& currentViewRect.right - currentViewRect.left >= view.getMeasuredWidth();
		if (!(partVisible && totalViewVisible))
			return true;

		while (currentView.getParent() instanceof ViewGroup) {
			ViewGroup currentParent = (ViewGroup) currentView.getParent();
			if (currentParent.getVisibility() != View.VISIBLE)
				return true;

			// Only children after this one are checked, since they draw on top.
			int start = indexOfChild(currentView, currentParent) + 1;
			for (int i = start; i < currentParent.getChildCount(); i++) {
				Rect viewRect = new Rect();
				view.getGlobalVisibleRect(viewRect);
				View otherView = currentParent.getChildAt(i);
				Rect otherViewRect = new Rect();
				otherView.getGlobalVisibleRect(otherViewRect);


				if (Rect.intersects(viewRect, otherViewRect))
					return true;
			}
			currentView = currentParent;
		}
		return false;
	}

	/**
	 * Returns count when the view is not a child, so the caller's loop starts past the end and
	 * checks no siblings.
	 */
	private static int indexOfChild(View view, ViewGroup group) {
		int count = group.getChildCount();
		for (int i = 0; i < count; i++) {
			if (group.getChildAt(i) == view) {
				return i;
			}
		}
		return count;
	}
}
