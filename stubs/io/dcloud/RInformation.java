// Stand-in for the embedded web-app runtime SDK (io.dcloud) class RInformation: the ids of the
// runtime's own drawables in the app (the title bar art, res/drawable/dcloud_*), found by name at
// start.
package io.dcloud;

import android.content.Context;

public class RInformation {
	public static int DRAWABLE_NAVBG;
	public static int DRAWABLE_TITLEBG;

	public static void init(Context context) {
		String pkg = context.getPackageName();
		DRAWABLE_NAVBG = context.getResources().getIdentifier("dcloud_nav_bg", "drawable", pkg);
		DRAWABLE_TITLEBG = context.getResources().getIdentifier("dcloud_title_bg", "drawable", pkg);
	}
}
