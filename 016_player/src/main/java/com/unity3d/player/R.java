package com.unity3d.player;

public final class R
{
  private R() {}
  @SuppressWarnings("unused")
public static final class style {
    private style() {}
    public static int BaseUnityTheme = 0;
    public static int UnityThemeSelector = 0;
    public static int UnityThemeSelector_Translucent   = 0;
  }

}
