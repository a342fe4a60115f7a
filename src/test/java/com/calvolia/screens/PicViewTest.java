/*
 * Opens an imageview form that lists two generated pictures of different widths, 40 and 60, so the
 * picture on screen can be told apart by the width of the bitmap in PicViewActivity.currentImage.
 * The test checks the counter text for each picture. It turns the page with a drag made of
 * dispatched touch events, running the looper between moves so the view sees a gesture spread over
 * time.
 */
package com.calvolia.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.screens.support.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;


/** An imageview page opens the picture viewer: the first picture, then a swipe to the next. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicViewTest {

	@After
	public void stop() {
		App.stop();
	}

	@Test
	public void imageviewPageShowsItsPicturesPageByPage() throws Exception {
		App.start();
		File a = App.png("a.png", 40, 30);
		File b = App.png("b.png", 60, 20);
		App.open("<form type=\"imageview\"><head><title>Pics</title></head>"
				+ "<img src=\"file://" + a + "\"/><img src=\"file://" + b + "\"/></form>");
		PicViewActivity viewer = App.started(PicViewActivity.class);
		// The picture is set after some looper turns, so the test waits. Until a bitmap drawable
		// is present, width returns -1 and the condition stays false.
		assertTrue("first picture", App.waitFor(() -> width(PicViewActivity.currentImage) == 40, 10000));
		TextView title = viewer.findViewById(ResourceIds.idcardRightLayoutId);
		assertEquals("1/2", title.getText().toString());

		// a finger dragged from right to left turns to the next picture
		View picture = viewer.findViewById(ResourceIds.searchBackId);
		// Drag positions are fractions of the display width, so the swipe works at any screen
		// size. For example, with w = 320 the finger goes from 256 down by about 28.8 a step, and
		// lifts at 25.6.
		int w = viewer.getResources().getDisplayMetrics().widthPixels;
		long t = SystemClock.uptimeMillis();
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, 200, 0));
		for (int i = 1; i <= 8; i++) {
			picture.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.8f - i * 0.09f), 200, 0));
			// Idling 20 ms between moves matches the 20 ms steps in the events' times.
			App.idle(20);
		}
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.08f, 200, 0));
		assertTrue("second picture", App.waitFor(() -> width(PicViewActivity.currentImage) == 60, 10000));
		assertEquals("2/2", title.getText().toString());
	}

	/**
	 * Returns -1 for null or for any drawable that is not a BitmapDrawable, so a wait on a width
	 * simply keeps polling.
	 */
	static int width(Object image) {
		return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap().getWidth() : -1;
	}
}
