// Stand-in for the embedded web-app runtime SDK (io.dcloud) class adapter.util.Logger: the
// runtime's log, written to the Android log.
package io.dcloud.adapter.util;

import android.util.Log;

public class Logger {
	static final String TAG = "dcloud";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(Exception e) {
		Log.w(TAG, e);
	}
}
