// Stand-in for the embedded web-app runtime SDK (io.dcloud) class DeviceInfo: the screen size and
// application context the runtime works with, taken at start.
package io.dcloud.adapter.util;

import android.content.Context;
import android.util.DisplayMetrics;

import io.dcloud.RInformation;

public class DeviceInfo {
	public static int sScreenWidth = 0;
	public static int sScreenHeight = 0;
	public static Context sApplicationContext;

	public static void init(Context context) {
		sApplicationContext = context.getApplicationContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		sScreenWidth = dm.widthPixels;
		sScreenHeight = dm.heightPixels;
		RInformation.init(context);
	}
}
