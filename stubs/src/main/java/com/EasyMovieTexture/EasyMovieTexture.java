/*
 * Stand-in for the EasyMovieTexture Unity video plug-in's class com.EasyMovieTexture.EasyMovieTexture
 * (outside code, not served). It keeps the video size and hands out one SurfaceTexture sized to it.
 */
package com.EasyMovieTexture;

import android.graphics.SurfaceTexture;
import android.util.Log;

public class EasyMovieTexture
{
    private static int width;
    private static int height;
    private static SurfaceTexture surfaceTexture;

    public static synchronized void SetVideoSize(int videoWidth, int videoHeight)
    {
        width = videoWidth;
        height = videoHeight;
        Log.i("EasyMovieTexture", "SetVideoSize(" + width + "," + height + ")");
        if (surfaceTexture != null)
            surfaceTexture.setDefaultBufferSize(width, height);
    }

    public static synchronized SurfaceTexture getSurfaceTexture()
    {
        if (surfaceTexture == null)
        {
            surfaceTexture = new SurfaceTexture(0);
            surfaceTexture.setDefaultBufferSize(width, height);
        }
        Log.i("EasyMovieTexture", "getSurfaceTexture() " + width + "x" + height);
        return surfaceTexture;
    }
}
