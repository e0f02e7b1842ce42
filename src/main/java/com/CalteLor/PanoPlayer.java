/*
 * UnityPlayer created from a Context, with kill() overridden by an empty body.
 */
package com.CalteLor;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class PanoPlayer extends UnityPlayer {

	public PanoPlayer(Context ctx) {
		super(ctx);
	}

	protected void kill() {
		// 有意不调用父类实现
	}
}
