/*
 * Tries to load the native MGD library before the Unity player activity starts, and carries on if
 * the library is missing.
 */
package com.unity3d.srl;

import android.os.Bundle;
import android.util.Log;

public class SRLActivity extends com.unity3d.player.UnityPlayerActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    try {
      Log.i("[MGD]", "Trying to Load MGD interceptor...");
      System.loadLibrary("MGD");
    } catch (UnsatisfiedLinkError error) {
      Log.i("[MGD]", "libMGD.so not loaded.");
    }
    // The library load runs first, before the parent activity's own startup.
    super.onCreate(savedInstanceState);
  }

}
