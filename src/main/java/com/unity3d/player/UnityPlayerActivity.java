/*
 * Hosts a UnityPlayer view as the activity's whole content and forwards lifecycle, configuration,
 * focus, key and motion events to it through field a. The window has no title bar and is
 * full-screen unless the player's hide_status_bar setting is false.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

public class UnityPlayerActivity extends Activity
{
	protected UnityPlayer a;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before content is set, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		
		a = new UnityPlayer(this);
		// An absent setting counts as true, so the status bar is hidden by default.
		if (a.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(a);
		a.requestFocus();
	}
	
	protected void onDestroy()
	{
		a.b();
		super.onDestroy();
	}
	
	protected void onPause()
	{
		super.onPause();
		a.c();
	}

	protected void onResume()
	{
		super.onResume();
		a.d();
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		a.a(newConfig);
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		a.a(hasFocus);
	}
	
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only ACTION_MULTIPLE events go straight to the player. Others take normal dispatch,
		// which reaches onKeyDown and onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return a.a(event);
		return super.dispatchKeyEvent(event);
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return a.a(event);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return a.a(event);
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		return a.a(event);
	}
	
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		return a.a(event);
	}
}
