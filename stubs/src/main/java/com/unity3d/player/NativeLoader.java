/*
 * Stand-in for the Unity engine's native library loader, com.unity3d.player.NativeLoader. No
 * native engine exists here: the library counts as loaded once a UnityPlayer has been created,
 * as it is in the engine.
 */
package com.unity3d.player;

final class NativeLoader
{
    private static volatile boolean loaded = false;

    static void load()
    {
        loaded = true;
    }

    static boolean isLoaded()
    {
        return loaded;
    }
}
