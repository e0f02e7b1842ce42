/*
 * Wraps a Runnable as a UnityPlayer.d task whose a() passes it to the player's a(Runnable).
 */
package com.unity3d.player;

final class UnityPlayer$9 extends UnityPlayer.d
{
	final Runnable runnable;
	final UnityPlayer player;

	UnityPlayer$9(UnityPlayer player, Runnable runnable)
	{
		player.super((byte)0);
		this.player = player;
		this.runnable = runnable;
	}

	@Override
	public final void a()
	{
		player.a(runnable);
	}
}
