package com.unity3d.player;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.unity3d.player";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 4;
  public static final java.lang.String VERSION_NAME = "0.4";
}
