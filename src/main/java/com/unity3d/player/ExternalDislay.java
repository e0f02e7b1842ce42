/*
 * Shows a SurfaceView on a secondary display as an Android Presentation, building the view when
 * the presentation is created.
 */
package com.unity3d.player;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.SurfaceView;

public class ExternalDislay extends Presentation {

    private SurfaceView surfaceView;
    public ExternalDislay(Context outerContext, Display display, UnityPlayer up) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new SurfaceView(getContext());
        setContentView(surfaceView);
    }

    /**
     * Returns null until onCreate has run, which happens when the presentation is first shown.
     */
    public SurfaceView getSurfaceView() {
        return surfaceView;
    }
}
