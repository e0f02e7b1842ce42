/*
 * Stand-in for the Unity engine's player view, com.unity3d.player.UnityPlayer (the engine is not
 * rebuilt here). It is a plain FrameLayout with only the members the parts call; every call that
 * would reach the engine logs one line with the tag "Unity", so a run shows what reached it.
 * No anonymous classes: the program holds UnityPlayer$9 and UnityPlayer$11.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.concurrent.locks.ReentrantLock;

public class UnityPlayer extends FrameLayout
{
    private static final String TAG = "Unity";
    private static final ReentrantLock nativeAccess = new ReentrantLock();
    private final Bundle settings = new Bundle();

    public UnityPlayer(Context context)
    {
        super(context);
        engine("UnityPlayer(Context)");
        NativeLoader.load();
    }

    public UnityPlayer(Activity activity)
    {
        super(activity);
        engine("UnityPlayer(Activity)");
        NativeLoader.load();
    }

    private static void engine(String call)
    {
        Log.i(TAG, call);
    }

    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        engine(gameObject + "." + method + "(" + message + ")");
    }

    public static void lockNativeAccess()
    {
        nativeAccess.lock();
    }

    public static void unlockNativeAccess()
    {
        nativeAccess.unlock();
    }

    static void access$2200(UnityPlayer player)
    {
        engine("nativeSoftInputCanceled()");
    }

    public Bundle getSettings()
    {
        return settings;
    }

    /**
     * kill() only writes a log line here, whereas Unity's UnityPlayer.kill() ends the app's
     * process, so in this stub the app keeps running after quit() returns.
     */
    protected void kill()
    {
        engine("kill()");
    }

    public void quit()
    {
        engine("quit()");
        kill();
    }

    public void pause()
    {
        engine("pause()");
    }

    public void resume()
    {
        engine("resume()");
    }

    public void configurationChanged(Configuration newConfig)
    {
        engine("configurationChanged(" + newConfig.orientation + ")");
    }

    public void windowFocusChanged(boolean hasFocus)
    {
        engine("windowFocusChanged(" + hasFocus + ")");
    }

    public boolean injectEvent(InputEvent event)
    {
        engine("injectEvent(" + event + ")");
        return true;
    }

    public void b()
    {
        quit();
    }

    public void c()
    {
        pause();
    }

    public void d()
    {
        resume();
    }

    public void a(Configuration newConfig)
    {
        configurationChanged(newConfig);
    }

    public void a(boolean hasFocus)
    {
        windowFocusChanged(hasFocus);
    }

    public boolean a(KeyEvent event)
    {
        return injectEvent(event);
    }

    public boolean a(MotionEvent event)
    {
        return injectEvent(event);
    }

    void a(Runnable runnable)
    {
        engine("runOnUiThread()");
        runnable.run();
    }

    void nativeSetInputString(String text)
    {
        engine("nativeSetInputString(" + text + ")");
    }

    void nativeSoftInputClosed()
    {
        engine("nativeSoftInputClosed()");
    }

    void nativeAddVSyncTime(long frameTimeNanos)
    {
        engine("nativeAddVSyncTime(" + frameTimeNanos + ")");
    }

    void reportSoftInputStr(String text, int type, boolean cancelled)
    {
        engine("reportSoftInputStr(" + text + "," + type + "," + cancelled + ")");
    }

    void reportSoftInputSelection(int start, int length)
    {
        engine("reportSoftInputSelection(" + start + "," + length + ")");
    }

    void reportSoftInputIsVisible(boolean visible)
    {
        engine("reportSoftInputIsVisible(" + visible + ")");
    }

    void reportSoftInputArea(Rect area)
    {
        engine("reportSoftInputArea(" + area.toShortString() + ")");
    }

    abstract class d implements Runnable
    {
        d(byte unused)
        {
        }

        public abstract void a();

        public final void run()
        {
            a();
        }
    }
}
