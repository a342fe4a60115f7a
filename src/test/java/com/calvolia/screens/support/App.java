/*
 * Holds the launcher and the most recently started activity in static fields shared by every
 * screens test in the JVM. start must run first: it launches AndroidAccess and waits until a real
 * first page is current, and open, shows, started, tap and texts all rely on that activity. Every
 * wait goes through waitFor, which turns the main looper, draws the window so animations advance,
 * and sleeps so the app's own threads make progress. stop undoes started and start in reverse
 * order.
 */
package com.calvolia.screens.support;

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
import com.calvolia.adapter.database.DbManager;
import com.calvolia.app.AppManager;
import com.calvolia.device.Config;

import com.calvolia.engine.XmlHelper;
import com.calvolia.mscapp.JX9PXE.AndroidAccess;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.TransitionManager;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.WelcomePage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starts the app from its launcher and opens pages and screens the way the app does. */
public final class App {
	private App() {
	}

	/** The launcher activity created as Android does, once its first page replaced the loading page. */
	public static Activity start() {
		// Setting the system property log sends the shadowed log output to stdout.
		if (System.getProperty("log") != null) {
			ShadowLog.stream = System.out;
		}
		// the app's storage root: the test's external storage, not the machine's /sdcard
		PlatformInfo.rootDisk = Environment.getExternalStorageDirectory().getPath() + "/";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidAccess.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Recording the current frame before launching keeps a page left by an earlier test from
		// passing for the new first page.
		Object before = FrameManager.getCurrentFrame(); // a page left over by an earlier start in this JVM
		// setup takes the activity through create, start and resume.
		launcher = Robolectric.buildActivity(AndroidAccess.class, intent).setup();
		activity = launcher.get();
		// The app counts as up only when a frame other than the old one is current, that frame is
		// not the WelcomePage, and no transition is running.
		if (!waitFor(() -> FrameManager.getCurrentFrame() != null && FrameManager.getCurrentFrame() != before
				&& !(FrameManager.getCurrentFrame() instanceof WelcomePage) && !TransitionManager.isDazzling(), 10000)) {
			throw new AssertionError("the app's first page did not show");
		}
		return activity;
	}

	/** Ends the started screen and the launcher as Android does, which lets the next start begin afresh. */
	public static void stop() {
		// The started activity is torn down before the launcher and is skipped if it is already
		// destroyed.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
			controller = null;
		}
		if (launcher != null) {
			// a page switch still ending (on a thread of its own) would end in the next start
			waitFor(() -> !TransitionManager.isDazzling(), 10000);
			launcher.pause().stop().destroy();
			launcher = null;
			activity = null;
		}
	}

	static ActivityController<AndroidAccess> launcher;

	/** Builds a page from markup and opens it, as a page answered by the server or read from the app is. */
	public static BaseWindow open(String xml) {
		// If the markup makes no frame, nothing is opened, but the transition wait still runs and
		// null is returned.
		BaseWindow frame = frame(xml);
		if (frame != null) {
			UiManager.openFrame(frame, "_self");
		}
		waitFor(() -> !TransitionManager.isDazzling(), 10000);
		return frame;
	}

	/** The page on screen once it is of the given type and its opening transition ended. */
	@SuppressWarnings("unchecked")
	public static <T> T shows(Class<T> type) {
		// On timeout the message names whatever frame is on screen instead.
		if (!waitFor(() -> type.isInstance(FrameManager.getCurrentFrame()) && !TransitionManager.isDazzling(), 10000)) {
			throw new AssertionError("expected " + type.getSimpleName() + " on screen, got " + FrameManager.getCurrentFrame());
		}
		return (T) FrameManager.getCurrentFrame();
	}

	/** The page (or, for picture pages, the screen started) that the markup makes. */
	public static BaseWindow frame(String xml) {
		Object doc = XmlHelper.parseXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		return FrameManager.createFrame(doc, "test.xml", (byte) -100, null);
	}

	/** The activity the app started last, created and resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T started(Class<T> type) {
		// getNextStartedActivity takes the intent off the queue, so each call consumes one start.
		// It is null when nothing was started.
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
		}
		// The controller field holds only the latest started activity, and that is the only one
		// stop destroys.
		controller = Robolectric.buildActivity(type, next).setup();
		return (T) controller.get();
	}

	/** The controller of the activity that started returned last, to pause or destroy it. */
	public static ActivityController<? extends Activity> controller;

	static Activity activity;
	/**
	 * The bitmap is created on the first draw at the window's size at that moment, and reused by
	 * every later waitFor.
	 */
	static Bitmap screen;

	public static void idle(long millis) {
		// Advances the paused main looper's clock by millis and runs every task that falls due.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper (other threads run too) until done holds or maxMillis passed. */
	public static boolean waitFor(BooleanSupplier done, long maxMillis) {
		// The deadline uses the wall clock, because the app's other threads run in real time.
		long end = System.currentTimeMillis() + maxMillis;
		while (System.currentTimeMillis() < end) {
			idle(50);
			// the window drawn on every turn as a display would, which moves view animations on; the classes draw
			// with native graphics, which clip as a device does, so the page switched away from, out of sight while
			// the app disposes it on a thread of its own (TransitionManager.finishDazzle), is not drawn
			View root = activity == null ? null : activity.getWindow().getDecorView();
			// A window that is not yet laid out has zero size and is not drawn.
			if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
				if (screen == null) {
					screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				}
				root.draw(new Canvas(screen));
			}
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				// Sleeping 20 ms hands real time to the app's threads between looper turns.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait and reports false.
				return false;
			}
		}
		// One last check after the deadline still counts a condition that became true during the
		// final turn.
		return done.getAsBoolean();
	}

	/** A picture file of the given size in the temporary folder. */
	public static File png(String name, int w, int h) throws Exception {
		// All pictures share one folder, and a repeated name overwrites the earlier file.
		File dir = new File(System.getProperty("java.io.tmpdir"), "screens-pics");
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Every picture is one opaque colour, so the files differ only in size.
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the file decodes back to exactly this size.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/**
	 * The current app's jsdata folder, where a page's DataBase opens 'jsdata:' files, made and open to the app's
	 * pages as global.xml's dbaccess lets it. The database manager's folder is set afresh, as a new process would.
	 */
	public static File jsdata() {
		AppManager.currentApp.dbAccessLevel = 1;
		// The path is rebuilt on every call from Config.dataRoot and the current appId.
		DbManager.jsDataPath = Config.dataRoot + AppManager.currentApp.appId + "/jsdata/";
		File dir = new File(DbManager.jsDataPath);
		dir.mkdirs();
		return dir;
	}

	/** The texts drawn, in drawing order, when the window is drawn now. */
	public static List<String> texts() {
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		// The window is drawn into a throwaway canvas whose drawText overrides record each string,
		// trimmed. Text drawn through any other drawText overload is not recorded.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text.trim());
			}

			@Override
			public void drawText(String text, int start, int end, float x, float y, Paint paint) {
				texts.add(text.substring(start, end).trim());
			}
		});
		return texts;
	}

	/** A finger tap at (x, y) of the window as Android delivers it, once the app's press delay passed. */
	public static void tap(float x, float y) {
		// Waits until the press delay has passed since the last touch, and gives up after 3
		// seconds and taps anyway.
		waitFor(() -> System.currentTimeMillis() - Config.getLastTouchTime() > Config.getPressDelayTime(), 3000);
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger lifts at the same point 100 ms later by the event time.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
		// Idling 300 ms lets the click handlers run before the caller checks anything.
		idle(300);
	}

	/** A private field of the screen, read as the screen holds it. */
	public static Object field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
