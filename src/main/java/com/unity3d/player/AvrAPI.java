/*
 * Puts a Unity activity into Android VR mode and marks a rendering thread for VR scheduling.
 * initAtw must run first: it stores the activity that enableVrSetting reads, and that method
 * registers the VrListener component in the secure enabled_vr_listeners setting. setVrMode toggles
 * VR mode for a passed activity with the same listener. setVrThread records the calling thread's
 * id in shared static state, and a background thread later hands that id to the platform.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.service.vr.VrListenerService;
import android.util.Log;

import java.lang.reflect.Method;

public class AvrAPI {

    public static final  int MODE_NORMAL = 1;

    /**
     * Kernel thread id recorded by the last setVrThread call, or -1 if none has been recorded;
     * AvrRunnable reads it from its own thread.
     */
    static int vrThreadId = -1;
    private static Activity activity;
    /**
     * Set and read only through setAtwEnable and isAtwEnabled; nothing else in this class consults
     * it.
     */
    private static boolean atwEnabled = false;

    /**
     * Always returns true, because a failure inside enableVrSetting is only logged.
     */
    public static boolean initAtw( Activity activity,int mode)
    {
        AvrAPI.activity = activity;
        enableVrSetting();
        return true;
    }
    public static void setAtwEnable(boolean enable)
    {
        atwEnabled = enable;
    }

    public static boolean isAtwEnabled()
    {
        return atwEnabled;
    }
    public static void setVrMode( Activity activity,boolean enable)
    {
       try{
           ComponentName cn = new ComponentName(activity.getPackageName(), "com.aw.vrsdk.VrListener");
           // Throws NameNotFoundException when the component cannot be resolved, which the catch
           // below logs; the result itself is only logged.
           boolean packageEnabled = VrListenerService.isVrModePackageEnabled(activity,cn);
           if(packageEnabled) {
               Log.d("AvrAPI","isVrModePackageEnabled:"+packageEnabled);
           }
           activity.setVrModeEnabled(enable,cn);
           Log.d("AvrAPI","setVrMode success:" +enable);
       }catch (PackageManager.NameNotFoundException e){
           Log.d("AvrAPI","setVrMode fail!");
           e.printStackTrace();
       }

    }
    /**
     * Needs the activity stored by initAtw; if this runs before it, the resulting
     * NullPointerException is caught and logged like any other failure.
     */
    public static void enableVrSetting(){
        try {
            // Android binds a VR listener only if it is listed in this secure setting, so the
            // component is appended when missing. Writing it needs the WRITE_SECURE_SETTINGS
            // permission.
            ComponentName cn = new ComponentName(activity.getPackageName(), "com.aw.vrsdk.VrListener");
            String enabled_vr_listeners = Settings.Secure.getString(activity.getContentResolver(),
                    "enabled_vr_listeners");
            // Entries are colon-separated, so the short form is searched and the full form is
            // appended; a device with no entry yet gets the component as its only one.
            if (enabled_vr_listeners == null) {
                Settings.Secure.putString(activity.getContentResolver(), "enabled_vr_listeners", cn.flattenToString());
            } else if (!enabled_vr_listeners.contains(cn.flattenToShortString())) {
                Settings.Secure.putString(
                        activity.getContentResolver(), "enabled_vr_listeners", enabled_vr_listeners + ":" + cn.flattenToString());
            }
        }catch ( Exception e){
            Log.d("AvrAPI","enableVrSetting fail!");
            e.printStackTrace();
        }
    }
    public static void setVrThread()
    {
        // myTid gives the caller's own thread id, so this must be called on the thread that should
        // get VR scheduling.
        vrThreadId = android.os.Process.myTid();
        Log.d("AvrAPI","setVrThread:"+vrThreadId);
        if(vrThreadId!=-1) {
            new Thread(new AvrRunnable()).start();
        }
    }

    public static class AvrRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // The wait happens on the new thread, so the caller is not blocked; an interrupt
                // only shortens the wait.
                Thread.sleep(1000);//延时1秒
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The platform call is made only on API level 25 and above; earlier releases skip
            // straight to the reflective call.
            if (android.os.Build.VERSION.SDK_INT >= 25) {
                android.app.ActivityManager.setVrThread(vrThreadId);
            }
            try {
                // setThreadCpusetGroup is looked up by reflection because it is not in the public
                // SDK; if it is absent or the call is refused, the exception is logged and the
                // runnable ends.
                Class<?> cl = android.os.Process.class;
                Method method = cl.getMethod("setThreadCpusetGroup", int.class, int.class);
                if (method != null) {
                    method.invoke(null, vrThreadId, 6);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("AvrAPI", "setVrThread error");
            }
        }
    }


}
