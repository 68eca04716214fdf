package com.zenromex.rangeseekbar;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 2130837589;
		public static final int seek_thumb_normal = 2130837598;
		public static final int seek_thumb_pressed = 2130837599;
	}

	public static final class string {
		public static final int app_name = 2131099648;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131165184;
		public static final int AppTheme = 2131165185;
	}
}
