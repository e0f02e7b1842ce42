/*
 * Posts a Choreographer frame callback that passes each frame's timestamp to native code and then
 * posts itself again, giving one timestamp per frame. A single lock guards the shared state, which
 * start, stop, pause, resume and the callback all touch. Pausing leaves the callback queued and
 * only blocks its next re-post.
 */
package com.unity3d.player;

import android.util.Log;
import android.view.Choreographer;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

//
// Feeds vsync timestamps from the Choreographer to the native player.
//

final public class ChoreographerVSync implements VSyncHandler
{
    private Choreographer choreographer = null;
    private long lastFrameNanos = 0;
    private Choreographer.FrameCallback frameCallback;
    private boolean paused = false;
    /**
     * Tracks whether a callback is pending, so resume never queues a second one beside a callback
     * that is still queued.
     */
    private boolean callbackPosted = false;
    private Lock lock = new ReentrantLock();

    @Override
    final public void start (final UnityPlayer unityPlayer)
    {
        lock.lock();
        // A repeated start does nothing while running, because only stop clears choreographer.
        if (choreographer == null)
        {
            choreographer = Choreographer.getInstance();

            if (choreographer != null)
            {
                UnityLog.Log (Log.INFO, "Choreographer available: Enabling VSYNC timing");

                frameCallback = new Choreographer.FrameCallback()
                {
                    public final void doFrame (long frameTimeNanos)
                    {
                        // Native access is locked and the library is checked, so the timestamp is
                        // passed only when native code is loaded.
                        UnityPlayer.lockNativeAccess();
                        if (NativeLoader.isLoaded())
                            unityPlayer.nativeAddVSyncTime (frameTimeNanos);
                        UnityPlayer.unlockNativeAccess();

                        // Re-post for the next frame unless paused or stopped
                        lock.lock();
                        if (choreographer != null && !paused)
                        {
                            choreographer.postFrameCallback (frameCallback);
                            callbackPosted = true;
                        }
                        else
                            callbackPosted = false;
                        lock.unlock();
                    }
                };

                choreographer.postFrameCallback (frameCallback);
                callbackPosted = true;
            }
        }
        lock.unlock();
    }

    @Override
    final public void stop()
    {
        lock.lock();
        if (choreographer != null)
            choreographer.removeFrameCallback (frameCallback);
        callbackPosted = false;
        // Clearing the reference makes a callback that is already running skip its re-post.
        choreographer = null;
        lock.unlock();
    }

    @Override
    final  public void pause()
    {
        lock.lock();
        paused = true;
        lock.unlock();
    }

    @Override
    final public void resume()
    {
        lock.lock();
        if (paused)
        {
            // If the callback ran during the pause, it did not re-post, so one is posted here; if
            // it is still queued, nothing is added.
            if (choreographer != null && frameCallback != null && !callbackPosted)
            {
                choreographer.postFrameCallback(frameCallback);
                callbackPosted = true;
            }
            paused = false;
        }
        lock.unlock();
    }
}
