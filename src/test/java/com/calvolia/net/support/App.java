package com.calvolia.net.support;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.view.View;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.app.AppManager;
import com.calvolia.mscapp.JX9PXE.AndroidAccess;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.WelcomePage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The app started as Android starts it, the main looper run while its network threads work, and
 * the text its screen draws.
 */
public final class App {
	public final Activity activity;
	private final ActivityController<AndroidAccess> controller;
	private static Activity shown;

	public App() {
		if (System.getProperty("log") != null) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		// The app's storage root: the external storage of the test, not the machine's /sdcard.
		PlatformInfo.rootDisk = Environment.getExternalStorageDirectory().getPath() + "/";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidAccess.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		controller = Robolectric.buildActivity(AndroidAccess.class, intent).setup();
		activity = controller.get();
		shown = activity;
		if (!runUntil(() -> AppManager.currentApp != null && FrameManager.getCurrentFrame() != null
				&& !(FrameManager.getCurrentFrame() instanceof WelcomePage), 10000)) {
			throw new AssertionError("the boot app did not show its first page");
		}
	}

	/** Ends the activity as Android does, which lets the next start begin afresh. */
	public void stop() {
		controller.pause().stop().destroy();
		shown = null;
	}

	public static boolean runUntil(BooleanSupplier done, long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		Bitmap frame = null;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			// Drawn on every turn as a display would, which moves the page transitions on.
			View root = shown == null ? null : shown.getWindow().getDecorView();
			if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
				if (frame == null) {
					frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				}
				root.draw(new Canvas(frame));
			}
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return done.getAsBoolean();
	}

	/** Runs the app until its screen draws the text. */
	public boolean shows(String text) {
		return runUntil(() -> screen().contains(text), 10000);
	}

	/** The texts the screen draws, one a line. */
	public String screen() {
		View root = activity.getWindow().getDecorView();
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		final StringBuilder texts = new StringBuilder();
		root.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.append(text).append('\n');
			}

			@Override
			public void drawText(String text, int start, int end, float x, float y, Paint paint) {
				texts.append(text, start, end).append('\n');
			}

			@Override
			public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
				texts.append(text, index, count).append('\n');
			}

			@Override
			public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
				texts.append(text, start, end).append('\n');
			}
		});
		return texts.toString();
	}
}
