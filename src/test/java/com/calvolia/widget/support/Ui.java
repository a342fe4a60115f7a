/*
 * Drives the app's screen in Robolectric tests. start builds the launcher activity through its
 * lifecycle and waits for a real page, open turns markup into a page and shows it as the app does,
 * and press, draw and views let a test act on the screen and read it. All waiting goes through
 * waitFor, which runs the main looper in 50 ms steps and polls a condition, so queued work and
 * page switches ending on other threads both get to finish. The controller field ties start to
 * stop, and stop must run before the next start.
 */
package com.calvolia.widget.support;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.app.AppManager;
import com.calvolia.device.Config;
import com.calvolia.engine.XmlHelper;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.mscapp.JX9PXE.AndroidAccess;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.WelcomePage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does, opens markup pages the way the app does and reads the screen. */
public final class Ui {
	/**
	 * Set by start and cleared by stop; null means no activity is running, so stop then does
	 * nothing.
	 */
	private static ActivityController<AndroidAccess> controller;

	private Ui() {
	}

	/** Ends the activity as Android does, which lets the next start begin afresh. */
	public static void stop() {
		if (controller != null) {
			// a page switch still ending (on a thread of its own) would end in the next start
			waitFor(() -> !com.calvolia.widget.TransitionManager.isDazzling(), 10000);
			// Unwinds the lifecycle in Android's order; clearing the field makes a second stop do
			// nothing.
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	/** The launcher activity created as Android does, once its loading page shows under LayoutManager. */
	public static Activity start() {
		// Storage is marked mounted before the storage root is read and the activity is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Any value of the system property log sends Robolectric's log output to standard out.
		if (System.getProperty("log") != null) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		// the app's storage root: the test's external storage, not the machine's /sdcard
		PlatformInfo.rootDisk = Environment.getExternalStorageDirectory().getPath() + "/";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidAccess.class);
		intent.setAction(Intent.ACTION_MAIN);
		// Robolectric's setup takes the activity through create, start and resume and makes its
		// window visible.
		controller = Robolectric.buildActivity(AndroidAccess.class, intent).setup();
		Activity activity = controller.get();
		// The first page counts as shown only when it is not the welcome page, no switch is
		// running and input is unlocked; drawing on every turn lets the switcher move on. After 10
		// s the test fails.
		if (!waitDrawn(activity, () -> FrameManager.getCurrentFrame() != null
				&& !(FrameManager.getCurrentFrame() instanceof WelcomePage) && !com.calvolia.widget.TransitionManager.isDazzling()
				&& !com.calvolia.widget.InputEventManager.isEventLocked(), 10000)) {
			throw new AssertionError("the boot app's first page did not show");
		}
		return activity;
	}

	/** A page built from markup with FrameManager.createFrame and opened in the given target. */
	public static BaseWindow open(String xml, String target) {
		// The markup is parsed as UTF-8 bytes; the name and the byte value are passed to
		// createFrame as they stand.
		Object doc = XmlHelper.parseXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		BaseWindow frame = FrameManager.createFrame(doc, "test.xml", (byte) -100, null);
		// as AppInstance.openPage: the first page starts the page stack, later ones are opened over it
		Stack<BaseWindow> stack = AppManager.getPageStack();
		if (stack.isEmpty()) {
			FrameManager.switchFrame(stack, null, stack, frame, target);
		} else {
			UiManager.openFrame(frame, target);
		}
		// the page switcher moves on as the screen is drawn; its end (another thread) lays out and frees the input
		waitDrawn(activity(), () -> FrameManager.getCurrentFrame() == frame && !com.calvolia.widget.TransitionManager.isDazzling()
				&& !com.calvolia.widget.InputEventManager.isEventLocked(), 10000);
		// A further 300 ms of looper time lets the work the switch queued run before the test
		// reads the page.
		idle(300);
		return frame;
	}

	/** A bitmap of the display's size (drawing at another size would make the app see a resize). */
	public static Bitmap screen() {
		// Uses the laid-out window's size, for example 480x800; before the first layout its width
		// is 0, so the display metrics give the size instead.
		View root = activity() == null ? null : activity().getWindow().getDecorView();
		if (root != null && root.getWidth() > 0) {
			return Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		}
		android.util.DisplayMetrics m = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		return Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
	}

	public static Activity activity() {
		return MscAppController.getActivity();
	}

	public static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Each turn runs 50 ms of looper time, checks done, then sleeps 20 ms of real time so other
	 * threads move on. The deadline is wall-clock time, and done is checked once more when it
	 * passes. An interrupt returns false at once.
	 */
	public static boolean waitFor(BooleanSupplier done, long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		while (System.currentTimeMillis() < end) {
			idle(50);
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

	/** Like waitFor, and the activity's window is drawn on every turn as the display does. */
	public static boolean waitDrawn(Activity activity, BooleanSupplier done, long maxMillis) {
		// screen() is sized to the laid-out window, so once laid out the draw does not lay it out
		// again.
		return waitFor(() -> {
			draw(activity, screen());
			return done.getAsBoolean();
		}, maxMillis);
	}

	/**
	 * A finger as Android delivers it through the activity's window: down at (x, y), moved in steps to
	 * (toX, toY), up there; a tap when both points are the same. Waits out the app's press delay first.
	 */
	public static void press(Activity activity, float x, float y, float toX, float toY) {
		// Waits, for at most 3 s, until the app's press delay has passed since its last touch.
		waitFor(() -> System.currentTimeMillis() - Config.getLastTouchTime() > Config.getPressDelayTime(), 3000);
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// At most five moves, 20 ms apart, each i/5 of the way: from (0,0) to (100,50), i=2 gives
		// (40,20). Equal points send no move, which makes a tap.
		for (int i = 1; i <= 5 && (x != toX || y != toY); i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE,
					x + (toX - x) * i / 5, y + (toY - y) * i / 5, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, toX, toY, 0));
		idle(300);
	}

	/** The views under root (depth first). */
	public static List<View> views(View root) {
		// Pre-order: root first, then each child's whole subtree in child order.
		List<View> out = new ArrayList<View>();
		out.add(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) root).getChildAt(i)));
			}
		}
		return out;
	}

	/** The texts of the last draw that ran past the clip they were drawn in. */
	public static final List<String> cut = new ArrayList<String>();

	/** Draws the activity's window into bitmap and returns the texts drawn. */
	public static List<String> draw(Activity activity, Bitmap bitmap) {
		View root = activity.getWindow().getDecorView();
		// Lays the window out again, at exactly the bitmap's size, only when the sizes differ.
		if (root.getWidth() != bitmap.getWidth() || root.getHeight() != bitmap.getHeight()) {
			root.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.EXACTLY));
			root.layout(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
		final List<String> texts = new ArrayList<String>();
		cut.clear();
		// Intercepts text draws. The whole-string overload forwards to the ranged one, so each
		// text is recorded once.
		Canvas canvas = new Canvas(bitmap) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawText(text, 0, text.length(), x, y, paint);
			}

			@Override
			public void drawText(String text, int start, int end, float x, float y, Paint paint) {
				String s = text.substring(start, end);
				texts.add(s.trim());
				// The left edge follows the alignment: x for LEFT, x - w/2 for CENTER, otherwise x
				// - w. For example, text 40 wide centred at 100 spans 80 to 120.
				float w = paint.measureText(s), left = x - (paint.getTextAlign() == Paint.Align.LEFT ? 0
						: paint.getTextAlign() == Paint.Align.CENTER ? w / 2 : w);
				android.graphics.Rect clip = getClipBounds(), glyphs = new android.graphics.Rect();
				paint.getTextBounds(s, 0, s.length(), glyphs);
				// y is the baseline and glyphs.top is negative, so y + top is the top of the ink.
				// Text outside the current clip on any side counts as cut.
				if (left < clip.left || left + w > clip.right || y + glyphs.top < clip.top || y + glyphs.bottom > clip.bottom) {
					cut.add(s.trim());
				}
				// Cut text is still drawn, so the bitmap matches the real screen.
				super.drawText(text, start, end, x, y, paint);
			}
		};
		root.draw(canvas);
		return texts;
	}
}
