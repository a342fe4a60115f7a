// Stand-in for the iFlytek MSC SDK's com.iflytek.msc.util.TraceLog (the SDK is not available):
// its trace messages go to the Android log.
package com.iflytek.msc.util;

import android.util.Log;

public class TraceLog {
	public static void log(String msg) {
		Log.d("MscTrace", msg);
	}
}
