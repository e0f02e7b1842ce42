package com.unity3d.player;

import android.app.ActivityManager;
import android.os.Build;

public class AvrAPI$AvrRunnable
implements Runnable {
    @Override
    public void run() {
        try {
            Thread.sleep(1000L);
        }
        catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
        // Waits a second before tagging the thread, and only on API 25+, where
        // ActivityManager.setVrThread exists; an interrupted sleep still proceeds to the call.
        if (Build.VERSION.SDK_INT >= 25) {
            ActivityManager.setVrThread(AvrAPI.vrThreadId);
        }
    }
}
