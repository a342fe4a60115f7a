/*
 * Drives the app inside Robolectric for script tests. start launches the launcher activity and
 * waits for the boot app's first page. open builds a page from markup and waits until that page is
 * current and its scripts have run; run, await, tap and draw then act on it. Every wait goes
 * through waitFor, which advances the main looper, redraws the window and polls a condition
 * against a real-time deadline. The activity, its controller, the page counter and texts are
 * static and shared, so start must come before any call that draws and stop must follow each test.
 */
package com.calvolia.bridge.support;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.app.AppManager;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.engine.XmlHelper;
import com.calvolia.mscapp.JX9PXE.AndroidAccess;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.TransitionManager;
import com.calvolia.widget.UiManager;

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

/**
 * Starts the app as Android does, opens markup pages (and so runs their scripts) the way the app
 * does, taps their elements and reads the screen.
 */
public final class Pages {
	private Pages() {
	}

	/**
	 * Set by start and cleared by stop; waitFor draws only while it is non-null, so polling after
	 * stop never draws a destroyed window.
	 */
	public static Activity activity;
	/**
	 * Kept so that stop can take the activity down through pause, stop and destroy; null means no
	 * activity is running.
	 */
	private static ActivityController<? extends Activity> controller;
	/** The texts of the last draw(), in drawing order. */
	public static final List<String> texts = new ArrayList<String>();

	/** The launcher activity, once the boot app shows its first page. */
	public static Activity start() {
		// Must come before getExternalStorageDirectory is read, so the app finds its storage
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the app's storage root: the test's external storage, not the machine's /sdcard
		PlatformInfo.rootDisk = Environment.getExternalStorageDirectory().getPath() + "/";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidAccess.class);
		intent.setAction(Intent.ACTION_MAIN);
		// setup() takes the activity through create, start and resume, as a launch from the home
		// screen does.
		controller = Robolectric.buildActivity(AndroidAccess.class, intent).setup();
		activity = controller.get();
		// started once the boot app's first page (its login or home page) is on screen
		if (!waitFor(() -> AppManager.currentApp != null && AppManager.currentApp.runtimeContext != null
				&& !AppManager.getPageStack().isEmpty() && FrameManager.getCurrentFrame() == AppManager.getPageStack().peek()
				&& FrameManager.getCurrentFrame().pendingScript == null && !TransitionManager.isDazzling(), 10000)) {
			// Ten seconds of wall time passed without that state; the activity is still set, so
			// stop can still end it.
			throw new AssertionError("the boot app did not start");
		}
		return activity;
	}

	/** Ends the activity as Android does, so that the next start begins afresh. */
	public static void stop() {
		if (controller != null) {
			// a page switch still ending (on a thread of its own) would end in the next start
			waitFor(() -> !TransitionManager.isDazzling(), 10000);
			controller.pause().stop().destroy();
		}
		// Cleared even when nothing was running, so a second stop does nothing.
		controller = null;
		activity = null;
	}

	/**
	 * Never reset, so page paths stay unique for the whole run: the first open anywhere uses
	 * test1.xml, the next test2.xml, even across tests.
	 */
	private static int pages;

	/**
	 * A page built from markup with FrameManager.createFrame and opened; returns once its scripts
	 * ran. Each page gets a path of its own, as the app caches a page's scripts by its path.
	 */
	public static BaseWindow open(String xml) {
		Object doc = XmlHelper.parseXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		BaseWindow frame = FrameManager.createFrame(doc, "test" + ++pages + ".xml", (byte) -100, null);
		Stack<BaseWindow> stack = AppManager.getPageStack();
		// With no page yet, the frame is switched in as the first page; otherwise it opens on top,
		// so the earlier pages stay on the stack.
		if (stack.isEmpty()) {
			FrameManager.switchFrame(stack, null, stack, frame, "_self");
		} else {
			UiManager.openFrame(frame, "_blank");
		}
		// a script that ends while the page comes in has its layout done as the transition ends
		if (!waitFor(() -> FrameManager.getCurrentFrame() == frame && frame.pendingScript == null && !TransitionManager.isDazzling(), 10000)) {
			// The message carries the state last seen, to tell a page that never became current
			// from one still running a script or a transition.
			throw new AssertionError("the page did not open: current " + FrameManager.getCurrentFrame() + " stack " + stack + " pending " + frame.pendingScript + " dazzling " + TransitionManager.isDazzling());
		}
		return frame;
	}

	/** Runs script text in the page's window as the app does; the script's value. */
	public static Object run(BaseWindow page, String script) {
		return ScriptBridge.executeJs(script, page.nativeView);
	}

	/** The value of the expression, once it is true in the page's window (else fails). */
	public static void await(BaseWindow page, String condition) {
		// Only a Boolean true counts, so a truthy value such as 1 or a non-empty string keeps the
		// wait going.
		if (!waitFor(() -> Boolean.TRUE.equals(run(page, condition)), 10000)) {
			// The condition runs once more, turned into a string, to show its last value; any side
			// effects it has happen again here.
			throw new AssertionError("never true: " + condition + " (" + run(page, "'' + (" + condition + ")") + ")");
		}
	}

	/** A tap on the element with the id, through the page's view. */
	public static void tap(BaseWindow page, String id) {
		BaseWidget w = (BaseWidget) UiManager.findElement(page, id);
		View view = (View) page.getLayout();
		// Half the height is added across and half the width down, the same point as the tap in
		// JobsTest.
		float x = w.getScreenX() + w.getHeight() / 2f, y = w.getScreenY() + w.getWidth() / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down and at the same point, so the two form one press with
		// no movement.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the looper for 300 ms so that the click's handlers, and whatever they post, run
		// before the caller checks.
		idle(300);
	}

	/** Draws the window as the display does; the picture (its texts go to texts). */
	public static Bitmap draw() {
		View root = activity.getWindow().getDecorView();
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		// Measured at exactly the display size, so the tree is laid out as on screen even if
		// nothing has measured it yet.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Cleared here, so texts holds only this draw's texts.
		texts.clear();
		// Only these two drawText overloads record text; text drawn through any other Canvas
		// method never reaches texts. Each text is trimmed, so " Ok " is kept as "Ok".
		root.draw(new Canvas(bitmap) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text.trim());
				super.drawText(text, x, y, paint);
			}

			@Override
			public void drawText(String text, int start, int end, float x, float y, Paint paint) {
				texts.add(text.substring(start, end).trim());
				super.drawText(text, start, end, x, y, paint);
			}
		});
		return bitmap;
	}

	public static void idle(long millis) {
		// Runs the main looper's tasks that fall due within the next millis of its clock.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Runs the looper, drawing the window as the display would, until done holds. */
	public static boolean waitFor(BooleanSupplier done, long maxMillis) {
		// The deadline is wall time, while each round moves the looper clock on by 50 ms, so the
		// looper's clock runs ahead of the wall clock.
		long end = System.currentTimeMillis() + maxMillis;
		while (System.currentTimeMillis() < end) {
			idle(50);
			if (activity != null) {
				// Drawing each round lays the window out as the display would, so work the app
				// does while laying out or drawing also happens.
				draw();
			}
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				// A real pause, so work on the app's own threads, such as a page switch ending,
				// can go on; an interrupt ends the wait with false.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		// One last check after the deadline, with no idling or drawing first.
		return done.getAsBoolean();
	}
}
