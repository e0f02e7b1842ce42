/*
 * An Activity subclass with an empty body that adds nothing to Activity's behavior.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPreviewActivity extends Activity {

}
