package com.calvolia.net.support;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.calvolia.app.AppManager;
import com.calvolia.mscapp.JX9PXE.AndroidAccess;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.WelcomePage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The app started as Android starts it, the main looper run while its network threads work, and
 * the text its screen draws.
 */
public final class App {
	public final Activity activity;

	public App() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidAccess.class);
		intent.setAction(Intent.ACTION_MAIN);
		activity = Robolectric.buildActivity(AndroidAccess.class, intent).setup().get();
		runUntil(() -> AppManager.currentApp != null && FrameManager.getCurrentFrame() != null
				&& !(FrameManager.getCurrentFrame() instanceof WelcomePage), 60000);
	}

	public static boolean runUntil(BooleanSupplier done, long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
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
		return runUntil(() -> screen().contains(text), 20000);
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
