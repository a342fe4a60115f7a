// Stand-in for the Umeng analytics SDK com.umeng.analytics.MobclickAgent: the session calls
// do nothing and record nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
