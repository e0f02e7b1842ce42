package com.unity3d.player;

public final class R {
	private R() {}

	public static final class color {
		public static int staticSplashScreenBackgroundColor = 0;

		private color() {}
	}

	public static final class id {
		public static int unitySurfaceView = 0;
		public static int __arcore_cancelButton = 0;
		public static int __arcore_continueButton = 0;
		public static int __arcore_messageText = 0;

		private id() {}
	}

	public static final class layout {
		public static int __arcore_education = 0;

		private layout() {}
	}

	public static final class mipmap {
		public static int ic_launcher = 0;
		public static int ic_launcher_round = 0;

		private mipmap() {}
	}

	public static final class raw {
		public static int keep_arcore = 0;

		private raw() {}
	}

	public static final class string {
		public static int FreeformWindowOrientation_landscape = 0;
		public static int FreeformWindowOrientation_portrait = 0;
		public static int FreeformWindowSize_maximize = 0;
		public static int FreeformWindowSize_phone = 0;
		public static int FreeformWindowSize_tablet = 0;
		public static int __arcore_cancel = 0;
		public static int __arcore_continue = 0;
		public static int __arcore_install_app = 0;
		public static int __arcore_install_feature = 0;
		public static int __arcore_installing = 0;

		private string() {}
	}

	public static final class style {
		public static int BaseUnityTheme = 0;
		public static int UnityThemeSelector = 0;
		public static int UnityThemeSelector_Translucent = 0;

		private style() {}
	}

}
