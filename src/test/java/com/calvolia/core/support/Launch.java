/*
 * Gives the tests one way to start and end the app. start sets the storage root and builds a
 * launcher intent with optional extras. setup() then takes the activity through its creation
 * steps, and the looper runs with drawing until a non-loading frame is current and no transition
 * is running. stop waits for transitions to finish before tearing the activity down. All app
 * classes are reached by reflection, and reflective failures surface as IllegalStateException.
 */
package com.calvolia.core.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the launcher activity as Android does and waits until the first page replaced the
 * loading page. The app's classes are reached by name, so this helper compiles on its own.
 */
public final class Launch {
	private Launch() {
	}

	@SuppressWarnings("unchecked")
	public static ActivityController<Activity> start(String bootAppId, String url) throws Exception {
		// Any value of the log system property sends Robolectric's log output to standard out.
		if (System.getProperty("log") != null) {
			ShadowLog.stream = System.out;
		}
		// The app's storage root: the external storage of the test, not the machine's /sdcard.
		Class.forName("com.calvolia.adapter.PlatformInfo").getField("rootDisk")
				.set(null, Environment.getExternalStorageDirectory().getPath() + "/");
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class
				.forName("com.calvolia.mscapp.JX9PXE.AndroidAccess");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), launcher);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Extras are added only when given, so an absent value is missing from the intent rather
		// than present as null.
		if (bootAppId != null) {
			intent.putExtra("BootAppid", bootAppId);
		}
		if (url != null) {
			intent.putExtra("url", url);
		}
		// buildActivity is typed on the wildcard launcher class, so the result is cast through
		// Object to fit ActivityController<Activity>.
		ActivityController<Activity> controller = (ActivityController<Activity>) (Object) Robolectric
				.buildActivity(launcher, intent).setup();
		// Both conditions must hold together. After ten seconds the controller is returned anyway,
		// so callers check firstPage() for null.
		Screen.runUntil(controller.get(), () -> firstPage() != null && !dazzling(), 10000);
		return controller;
	}

	/** Ends the activity as Android does, which lets the next start begin afresh. */
	public static void stop(ActivityController<Activity> controller) {
		// a page switch still ending (on a thread of its own) would end in the next start
		Screen.runUntil(() -> !dazzling(), 10000);
		// pause, stop and destroy are called in the order Android uses.
		controller.pause().stop().destroy();
	}

	private static boolean dazzling() {
		try {
			// isDazzling is called as a static method with no arguments. Its Boolean result is
			// unboxed, so it must not be null.
			return (Boolean) Class.forName("com.calvolia.widget.TransitionManager").getMethod("isDazzling").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The frame on screen once the loading page is gone, else null. */
	public static Object firstPage() {
		try {
			Object frame = Class.forName("com.calvolia.widget.FrameManager").getMethod("getCurrentFrame").invoke(null);
			// The loading page is recognised only by a class name ending in "WelcomePage".
			return frame == null || frame.getClass().getName().endsWith("WelcomePage") ? null : frame;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
