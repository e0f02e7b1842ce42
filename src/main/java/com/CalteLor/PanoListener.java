/*
 * Callback interface held by PanoSDK's listener slot, reporting readiness, picture, frame and
 * live-command events.
 */
package com.CalteLor;

public interface PanoListener {
    public void onSDKIsReady();

    public void onPreviewIsReady();

    public void onPictureSaved(int seq, String path);

    public void onPictureLoaded(int seq, String path);

    public void onFrameIsReady();

    public long onP2PLive(int cmd);
}
