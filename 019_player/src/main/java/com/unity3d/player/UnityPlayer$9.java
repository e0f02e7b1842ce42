package com.unity3d.player;

final class UnityPlayer$9 extends UnityPlayer.d
{
	final Runnable val$a;
	final UnityPlayer this$0$;

	UnityPlayer$9(UnityPlayer player, Runnable runnable)
	{
		player.super((byte)0);
		this.this$0$ = player;
		val$a = runnable;
	}

	@Override
	public final void a()
	{
		// Hands the stored runnable to the player's own a method.
		this$0$.a(val$a);
	}
}
