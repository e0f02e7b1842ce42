package com.gt.photo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the head image the player picked: MainActivity forwards every activity result here, and
 * a result that carries a picked image is copied into the app's files and its path sent to Unity.
 */
public class CustomHeadImg {
    public static final String HEAD_IMG_CALLBACK = "OnHeadImgSaved";
    private static CustomHeadImg instance;

    public static CustomHeadImg getInstance() {
        if (instance == null)
            instance = new CustomHeadImg();
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests carry no image and are left alone.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return;
        MainActivity activity = MainActivity.Instance;
        File file = new File(activity.getFilesDir(), "head_img");
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        } catch (Exception e) {
            Log.e("CustomHeadImg", "saving the head image failed", e);
            return;
        }
        activity.UnitySendMessage(HEAD_IMG_CALLBACK, file.getAbsolutePath());
    }
}
