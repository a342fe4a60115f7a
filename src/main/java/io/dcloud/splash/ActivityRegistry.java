package io.dcloud.splash;

import android.app.Activity;

import java.util.HashMap;

/**
 * Activity跟踪注册器
 *
 */
public class ActivityRegistry {
	/**
	 * One activity per tag; registering a tag again replaces the earlier entry.
	 */
	private static HashMap<String, Activity> activities = new HashMap<String, Activity>();
	/**
	 * 注册Activity标签
	 * @param tag	跟踪标签
	 * @param activity	需要进行跟踪的Activity
	 */
	public static void register(String tag, Activity activity) {
		activities.put(tag, activity);
	}
	/**
	 * 关闭指定标签的Activity
	 * @param tag	跟踪标签
	 */
	public static void finishActivity(String tag) {
		Activity activity = activities.get(tag);
		if (activity != null) {
			// Removed before finishing so a repeated call for the same tag does nothing; an
			// unknown tag is ignored.
			unregister(tag);
			activity.finish();
			// Zero resources suppress the closing animation.
			activity.overridePendingTransition(0, 0);
		}
	}
	/**
	 * 注销Activity
	 * @param tag	跟踪标签
	 */
	private static void unregister(String tag) {
		activities.remove(tag);
	}
}
