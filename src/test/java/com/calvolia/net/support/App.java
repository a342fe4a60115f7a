/*
 * Starts the app's launcher activity under Robolectric and waits until its first real page is up.
 * It gives the tests one way to wait: runUntil turns the main looper through Screen.runUntil,
 * drawing the window kept in the static shown. The constructor sets shown and stop clears it, so
 * the static helpers (login, loggedIn, tap) act on whichever App was built last; stop must run
 * before the next constructor.
 */
package com.calvolia.net.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.app.AppManager;
import com.calvolia.app2.MSCCore;
import com.calvolia.core.support.Screen;
import com.calvolia.mscapp.JX9PXE.AndroidAccess;
import com.calvolia.net.NetworkHttpHandler;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.Container2;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.StyledElement;
import com.calvolia.widget.TextItem;
import com.calvolia.widget.WelcomePage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.assertTrue;

/**
 * The app started as Android starts it, the main looper run while its network threads work, and
 * the text its screen draws.
 */
public final class App {
	public final Activity activity;
	private final ActivityController<AndroidAccess> controller;
	/**
	 * Shared with the static runUntil; set by the constructor, cleared by stop.
	 */
	private static Activity shown;

	public App() {
		// Setting the system property log sends Robolectric's log to standard output.
		if (System.getProperty("log") != null) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		// The app's storage root: the external storage of the test, not the machine's /sdcard.
		PlatformInfo.rootDisk = Environment.getExternalStorageDirectory().getPath() + "/";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidAccess.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() takes the activity through create, start and resume, so the app begins booting
		// here, after rootDisk has been set.
		controller = Robolectric.buildActivity(AndroidAccess.class, intent).setup();
		activity = controller.get();
		shown = activity;
		// the first start copies the app to its folder on a thread of its own, and reads it from there when done (mode 2)
		if (!runUntil(() -> AppManager.currentApp != null && AppManager.currentApp.mode == 2 && FrameManager.getCurrentFrame() != null
				&& !(FrameManager.getCurrentFrame() instanceof WelcomePage) && !com.calvolia.widget.TransitionManager.isDazzling(), 10000)) {
			throw new AssertionError("the boot app did not show its first page");
		}
	}

	/** Ends the activity as Android does, which lets the next start begin afresh. */
	public void stop() {
		// a page switch still ending (on a thread of its own) would end in the next start
		runUntil(() -> !com.calvolia.widget.TransitionManager.isDazzling(), 10000);
		controller.pause().stop().destroy();
		// Cleared after the destroy, so no later wait draws the ended window.
		shown = null;
		// the app's HTTP work still running would reach the next test's looper (a download's progress posts a toast)
		runUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(e -> e.getClassName().equals(NetworkHttpHandler.class.getName() + "$HttpWork")), 10000);
	}

	/** The user leaves the app: Android pauses and stops the activity. */
	public void leave() {
		controller.pause().stop();
	}

	/** The user comes back to the left app. */
	public void comeBack() {
		controller.restart().resume();
	}

	/** Runs the looper, drawing the shown window on every turn, which moves the page transitions on. */
	public static boolean runUntil(BooleanSupplier done, long maxMillis) {
		// shown is passed as it stands, null after stop.
		return Screen.runUntil(shown, done, maxMillis);
	}

	/** Logs in through MSCCore's login command, as the login page does. */
	public static void login(String user, String password) {
		// Command 100 with the user, the password and the remaining arguments as the login page
		// passes them; callers wait on the outcome themselves.
		MSCCore.getInstance().processCmd(null, (byte) 100,
				new Object[] { user, password, null, new Vector<StyledElement>(), false, false, 1 });
	}

	/**
	 * Logs in as demo and waits until the app has taken the server's answer (the session is kept for
	 * re-login) and its script has led on to the home page.
	 */
	public static void loggedIn() {
		login("demo", "demo123");
		// Three waits in order: the login request exists, it has reached state 3 or 2, and the
		// current frame is home.xml with no transition running.
		assertTrue(runUntil(() -> AppManager.currentApp.loginRequest != null, 10000));
		// the kept login is set from the answer's headers; its message is handled after them
		assertTrue(runUntil(() -> AppManager.currentApp.loginRequest.getState() == 3
				|| AppManager.currentApp.loginRequest.getState() == 2, 10000));
		assertTrue(runUntil(() -> "home.xml".equals(FrameManager.getCurrentFrame().location)
				&& !com.calvolia.widget.TransitionManager.isDazzling(), 10000));
	}

	/** Taps the button with the label in the container (a page or the dialog on top), as the user does. */
	public static void tap(Supplier<Container2> in, String label) {
		// Waits up to 10 seconds for the button, then looks it up again because in.get() may
		// return another container by then; the click goes straight to the button's listener.
		assertTrue(label, runUntil(() -> button(in.get(), label) != null, 10000));
		TextItem b = button(in.get(), label);
		b.getListener().componentClick(b, 0, 0, 0);
	}

	private static TextItem button(Container2 c, String label) {
		// Depth-first along the focusNext chain, descending into nested containers; only a
		// TextItem with exactly this text and a listener counts, so a plain label with the same
		// words is passed over.
		for (BaseWidget w = c == null ? null : c.firstChild; w != null; w = w.focusNext) {
			if (w instanceof TextItem && label.equals(((TextItem) w).getText()) && w.getListener() != null) {
				return (TextItem) w;
			}
			TextItem t = w instanceof Container2 ? button((Container2) w, label) : null;
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Runs the app until its screen draws the text (a long one wrapped over its lines) and a page
	 * switch has ended, as the user sees it before a tap.
	 */
	public boolean shows(String text) {
		// Newlines are removed before matching, so a text wrapped over several lines still matches
		// as one string.
		return runUntil(() -> screen().replace("\n", "").contains(text) && !com.calvolia.widget.TransitionManager.isDazzling(), 10000);
	}

	/** The texts the screen draws, one a line. */
	public String screen() {
		try {
			return String.join("\n", Screen.draw(activity, null));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
