/*
 * Drives the picture editor end to end. An imageedit form is opened through App, and the
 * PicEditActivity it starts is created. A colour is chosen through the colour dialog, a pen stroke
 * is sent as raw touch events, and a menu item leads to the save. The saved layer file is then
 * decoded, and its pixels are counted to prove that the stroke kept the picked colour. App.stop
 * after the test tears down both the editor and the launcher, so the next start begins fresh.
 */
package com.calvolia.screens;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calvolia.adapter.ui.ColorPickerDialog;
import com.calvolia.adapter.ui.PicEditActivity;
import com.calvolia.device.Config;
import com.calvolia.screens.support.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** An imageedit page opens the editor: a pen stroke in the picked colour is saved as the edit layer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicEditTest {

	@After
	public void stop() {
		App.stop();
	}

	@Test
	public void strokeInPickedColourIsSavedAndHandedBack() throws Exception {
		App.start();
		File picture = App.png("edit.png", 120, 90);
		File saved = new File(Config.dataDir, "imageedit.png");
		// A file left by an earlier run would let the exists check pass without any save, so it is
		// removed before the editor opens.
		saved.delete();
		App.open("<form type=\"imageedit\" action=\"http://127.0.0.1:1/save\"><img src=\"file://" + picture + "\"/></form>");
		PicEditActivity editor = App.started(PicEditActivity.class);

		// the colour wheel hands its colour back to the pen
		editor.onOptionsItemSelected(new RoboMenuItem(4));
		// The dialog is only checked for its type; onColorSelected is then called directly with
		// GREEN and full alpha 255, rather than touching the colour wheel.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
		editor.onColorSelected(Color.GREEN, 255);
		editor.onOptionsItemSelected(new RoboMenuItem(0));

		// The drawing view is taken as the first child of the content frame, so the touch events
		// go straight to it and not through the activity.
		View canvas = ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// The stroke starts at (10,10) and moves in ten steps of (+10,+7) to (110,80), where it
		// lifts. Every point lies inside the 120x90 picture.
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 10; i++) {
			canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10 + i * 10, 10 + i * 7, 0));
		}
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 110, 80, 0));
		editor.onOptionsItemSelected(new RoboMenuItem(5));
		// Idling the main looper for 300 ms lets the save run before the file is checked.
		App.idle(300);

		assertTrue("edit layer saved", saved.exists());
		byte[] png = Files.readAllBytes(saved.toPath());
		Bitmap layer = BitmapFactory.decodeByteArray(png, 0, png.length);
		int green = 0;
		for (int x = 0; x < layer.getWidth(); x++) {
			for (int y = 0; y < layer.getHeight(); y++) {
				// A pixel counts only when its RGB is exactly 0x00ff00 and its alpha is nonzero,
				// so transparent pixels that happen to carry green RGB are not counted.
				if ((layer.getPixel(x, y) & 0xffffff) == 0x00ff00 && (layer.getPixel(x, y) >>> 24) != 0) {
					green++;
				}
			}
		}
		// The diagonal from (10,10) to (110,80) is about 122 pixels long, so the threshold of 20
		// needs only part of the stroke to survive in the layer.
		assertTrue("green stroke in the layer: " + green, green > 20);
		// isFinishing shows that choosing save also closes the editor, which is how the layer is
		// handed back.
		assertTrue(editor.isFinishing());
	}
}
