/*
 * Carries a soft-input result to the player when a() runs: first a cancel or new text, then a
 * close notice for type 1.
 */
package com.unity3d.player;

final class UnityPlayer$11 extends UnityPlayer.d
{
	final boolean cancelled;
	final String text;
	final int type;
	final UnityPlayer player;

	UnityPlayer$11(UnityPlayer player, boolean cancelled, String text, int type)
	{
		player.super((byte)0);
		this.player = player;
		this.cancelled = cancelled;
		this.text = text;
		this.type = type;
	}

	@Override
	public final void a()
	{
		// A cancel wins and any text is ignored; null text sends nothing.
		if (cancelled)
			UnityPlayer.access$2200(player);
		else if (text != null)
			player.nativeSetInputString(text);

		// Only type 1 reports closing, after any text update.
		if (type == 1)
			player.nativeSoftInputClosed();
	}
}
