/*
 * Lifecycle for vsync sources: start with a player, then stop, pause or resume.
 */
package com.unity3d.player;

public interface VSyncHandler
{
    void start(final UnityPlayer unityPlayer);
    void stop();
    void pause();
    void resume();
}
