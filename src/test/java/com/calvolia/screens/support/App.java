package com.calvolia.screens.support;

import android.app.Activity;
import android.content.Intent;

import com.calvolia.engine.XmlHelper;
import com.calvolia.mscapp.JX9PXE.AndroidAccess;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.WelcomePage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starts the app from its launcher and opens pages and screens the way the app does. */
public final class App {
	private App() {
	}

	/** The launcher activity created as Android does, once its first page replaced the loading page. */
	public static Activity start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidAccess.class);
		intent.setAction(Intent.ACTION_MAIN);
		Activity activity = Robolectric.buildActivity(AndroidAccess.class, intent).setup().get();
		if (!waitFor(() -> FrameManager.getCurrentFrame() != null
				&& !(FrameManager.getCurrentFrame() instanceof WelcomePage), 60000)) {
			throw new AssertionError("the app's first page did not show");
		}
		return activity;
	}

	/** Builds a page from markup and opens it, as a page answered by the server or read from the app is. */
	public static BaseWindow open(String xml) {
		BaseWindow frame = frame(xml);
		if (frame != null) {
			UiManager.openFrame(frame, "_self");
		}
		idle(300);
		return frame;
	}

	/** The page (or, for picture pages, the screen started) that the markup makes. */
	public static BaseWindow frame(String xml) {
		Object doc = XmlHelper.parseXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		return FrameManager.createFrame(doc, "test.xml", (byte) -100, null);
	}

	/** The activity the app started last, created and resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T started(Class<T> type) {
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
		}
		controller = Robolectric.buildActivity(type, next).setup();
		return (T) controller.get();
	}

	/** The controller of the activity that started returned last, to pause or destroy it. */
	public static ActivityController<? extends Activity> controller;

	public static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper (other threads run too) until done holds or maxMillis passed. */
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
}
