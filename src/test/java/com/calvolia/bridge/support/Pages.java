package com.calvolia.bridge.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.calvolia.app.AppManager;
import com.calvolia.engine.XmlHelper;
import com.calvolia.mscapp.JX9PXE.AndroidAccess;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.UiManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does and opens markup pages (with their scripts) the way the app does. */
public final class Pages {
	private Pages() {
	}

	public static Activity activity;
	public static java.util.List<String> texts = new java.util.ArrayList<String>();

	/** Draws the window as the display would (the page switcher finishes its slide while drawn). */
	public static android.graphics.Bitmap draw() {
		android.view.View root = activity.getWindow().getDecorView();
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(android.view.View.MeasureSpec.makeMeasureSpec(w, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(h, android.view.View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
		texts.clear();
		root.draw(new android.graphics.Canvas(bitmap) {
			@Override
			public void drawText(String text, float x, float y, android.graphics.Paint paint) {
				texts.add(text.trim());
				super.drawText(text, x, y, paint);
			}

			@Override
			public void drawText(String text, int start, int end, float x, float y, android.graphics.Paint paint) {
				texts.add(text.substring(start, end).trim());
				super.drawText(text, start, end, x, y, paint);
			}
		});
		return bitmap;
	}

	/** The launcher activity, once the boot app's first page shows. */
	public static Activity start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidAccess.class);
		intent.setAction(Intent.ACTION_MAIN);
		activity = Robolectric.buildActivity(AndroidAccess.class, intent).setup().get();
		if (!waitFor(() -> FrameManager.getCurrentFrame() != null, 30000)) {
			throw new AssertionError("the loading page did not show");
		}
		waitFor(() -> AppManager.currentApp != null, 5000);
		if (AppManager.currentApp == null) {
			System.out.println("BOOT APP NOT STARTED; starting " + AppManager.startApp("MSCDEMO", null, true, false));
		}
		return activity;
	}

	/** A page built from markup with FrameManager.createFrame and opened over the current one. */
	public static BaseWindow open(String xml) {
		Object doc = XmlHelper.parseXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		BaseWindow frame = FrameManager.createFrame(doc, "test.xml", (byte) -100, null);
		java.util.Stack<BaseWindow> stack = AppManager.getPageStack();
		if (stack.isEmpty()) {
			FrameManager.switchFrame(stack, null, stack, frame, "_self");
		} else {
			UiManager.openFrame(frame, "_blank");
		}
		waitFor(() -> FrameManager.getCurrentFrame() == frame && frame.pendingScript == null, 10000);
		return frame;
	}

	public static void idle(long millis) {
		try {
			ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		} catch (RuntimeException e) {
			System.out.println("EXPLORE: looper task failed: " + e);
		}
	}

	public static boolean waitFor(BooleanSupplier done, long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		while (System.currentTimeMillis() < end) {
			idle(50);
			if (activity != null) {
				draw();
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
}
