// Stand-in for the Umeng analytics SDK com.umeng.analytics.MobclickAgent: the session calls
// do nothing and record nothing; custom events, event begins and ends and event durations
// (DHS_Statistic) are accepted and sent nowhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Every method here is empty, unlike Umeng's SDK, which records sessions and events and
	 * uploads them.
	 */
	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String tag) {
	}

	public static void onEventDuration(Context context, String eventId, long duration) {
	}

	public static void onEventDuration(Context context, String eventId, String tag, long duration) {
	}

	public static void onEventBegin(Context context, String eventId) {
	}

	public static void onEventBegin(Context context, String eventId, String tag) {
	}

	public static void onEventEnd(Context context, String eventId) {
	}

	public static void onEventEnd(Context context, String eventId, String tag) {
	}
}
