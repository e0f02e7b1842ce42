package com.unity3d.player;

final class UnityPlayer$11 extends UnityPlayer.d
{
	final boolean val$a;
	final String val$b;
	final int val$c;
	final UnityPlayer this$0$;

	UnityPlayer$11(UnityPlayer player, boolean flag, String text, int mode)
	{
		player.super((byte)0);
		this.this$0$ = player;
		this.val$a = flag;
		this.val$b = text;
		this.val$c = mode;
	}

	@Override
	public final void a()
	{
		// When the flag is set, the text is ignored; otherwise a null text skips the native
		// update.
		if (val$a)
			UnityPlayer.access$2200(this$0$);
		else if (val$b != null)
			this$0$.nativeSetInputString(val$b);

		// Only mode 1 reports closing, after any text update.
		if (val$c == 1)
			this$0$.nativeSoftInputClosed();
	}
}
