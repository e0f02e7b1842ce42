package com.unity3d.player;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
