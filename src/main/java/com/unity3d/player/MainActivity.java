/*
 * A Unity host activity that stores itself in a static field when created, relays named callbacks
 * with a string argument to the SdkCallbackMessage object, and passes activity results on to the
 * CustomHeadImg singleton.
 */
package com.unity3d.player;

import android.content.Intent;
import android.os.Bundle;

import com.gt.photo.CustomHeadImg;

public class MainActivity extends UnityPlayerActivity {
    public static final String UNITY_GAMEOBJECT = "SdkCallbackMessage";
    public static MainActivity Instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set only after super.onCreate returns, so earlier callers see null.
        Instance = this;
    }

    public void UnitySendMessage(String callbackName, String param) {
        UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT, callbackName, param);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CustomHeadImg.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
