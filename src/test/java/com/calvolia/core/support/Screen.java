/*
 * Runs the app's main looper in turns and reads the screen. runUntil loops, each turn idling the
 * looper, optionally drawing the window and checking a condition, up to a wall-clock deadline.
 * draw lays the window out at display size and paints it once on a TextCanvas. That canvas
 * overrides every drawText and drawTextRun variant, so any text a view paints is recorded in order
 * before being drawn normally. Drawing can also save the bitmap as PNG.
 */
package com.calvolia.core.support;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper while the app's background threads work, and reads the screen: the text
 * the views draw (recorded from the canvas they draw on) and the picture of it.
 */
public final class Screen {
	private Screen() {
	}

	/** Runs the main looper (and lets other threads run) until done holds or maxMillis passed. */
	public static boolean runUntil(BooleanSupplier done, long maxMillis) {
		return runUntil(null, done, maxMillis);
	}

	/**
	 * Like runUntil, and the activity's window is drawn on every turn as a display would, which
	 * is what moves view animations on.
	 */
	public static boolean runUntil(Activity activity, BooleanSupplier done, long maxMillis) {
		// The deadline is measured in wall-clock time, not the looper's clock.
		long end = System.currentTimeMillis() + maxMillis;
		Bitmap frame = null;
		while (System.currentTimeMillis() < end) {
			// Each turn moves the main looper's clock on by 50 ms. The sleep below then gives
			// background threads real time to work.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (activity != null) {
				View root = activity.getWindow().getDecorView();
				// Drawing is skipped until the decor view has a size. The bitmap is allocated
				// once, at that first size, and reused on later turns.
				if (root.getWidth() > 0 && root.getHeight() > 0) {
					if (frame == null) {
						frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
					}
					// The drawn picture is discarded. Only the side effects of drawing, such as
					// moving animations on, matter here.
					root.draw(new Canvas(frame));
				}
			}
			// The condition is checked after the looper turn and the draw, so work done in this
			// turn already counts.
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait with false, without a last check of the condition.
				return false;
			}
		}
		// One final check after the deadline means a condition met during the last sleep still
		// counts.
		return done.getAsBoolean();
	}

	/** Draws the activity's window; returns the texts drawn, in drawing order. */
	public static List<String> draw(Activity activity, File png) throws IOException {
		View root = activity.getWindow().getDecorView();
		// The window is measured and laid out exactly at display size, so the result does not
		// depend on whether a layout pass has already run.
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		TextCanvas canvas = new TextCanvas(bitmap);
		root.draw(canvas);
		if (png != null) {
			// The parent directory, such as target/, is created when it is absent.
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		return canvas.texts;
	}

	static class TextCanvas extends Canvas {
		final List<String> texts = new ArrayList<String>();

		TextCanvas(Bitmap bitmap) {
			super(bitmap);
		}

		/**
		 * Text is trimmed, and blank results are dropped, so whitespace-only runs never appear in
		 * the list.
		 */
		private void add(CharSequence text) {
			String s = text.toString().trim();
			if (!s.isEmpty()) {
				texts.add(s);
			}
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			add(text);
			super.drawText(text, x, y, paint);
		}

		@Override
		public void drawText(String text, int start, int end, float x, float y, Paint paint) {
			// Only the start..end slice is recorded, which is the part actually drawn.
			add(text.subSequence(start, end));
			super.drawText(text, start, end, x, y, paint);
		}

		@Override
		public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
			add(new String(text, index, count));
			super.drawText(text, index, count, x, y, paint);
		}

		@Override
		public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
			add(text.subSequence(start, end));
			super.drawText(text, start, end, x, y, paint);
		}

		@Override
		public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x,
				float y, boolean isRtl, Paint paint) {
			// Only the index..count run is recorded, not the wider context range used for shaping.
			add(new String(text, index, count));
			super.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
		}

		@Override
		public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x,
				float y, boolean isRtl, Paint paint) {
			add(text.subSequence(start, end));
			super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
		}
	}
}
