// Stand-in for the Umeng analytics SDK's event recorder (com.umeng.a.a_2, called by DHS_Statistic):
// custom events (a), event begin (b), event end (c) and event durations are accepted and sent nowhere.
package com.umeng.a;

import android.content.Context;

public class a_2 {

	public static void a(Context context, String eventId) {
	}

	public static void a(Context context, String eventId, String tag) {
	}

	public static void a(Context context, String eventId, long duration) {
	}

	public static void a(Context context, String eventId, String tag, long duration) {
	}

	public static void b(Context context, String eventId) {
	}

	public static void b(Context context, String eventId, String tag) {
	}

	public static void c(Context context, String eventId) {
	}

	public static void c(Context context, String eventId, String tag) {
	}
}
