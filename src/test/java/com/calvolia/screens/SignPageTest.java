/*
 * Opens a form holding one picbox and hands it a touch-up near its bottom-left corner, which
 * brings up a SignPage. A stroke is drawn straight onto the page's signPad with down, move and up
 * calls, and the page's OK is clicked. Once the form is current again, the picbox's private image
 * field is read through App.field, and its pixels are counted, taking pixels whose RGB is all zero
 * as ink.
 */
package com.calvolia.screens;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.calvolia.screens.support.App;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.PixelMaskItem;
import com.calvolia.widget.SignPage;
import com.calvolia.widget.UiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A tap on a picbox opens mod:sign.xml; a stroke drawn there is saved back to the picbox as an image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignPageTest {

	@After
	public void stop() {
		App.stop();
	}

	@Test
	public void strokeSavedAsTheSignature() throws Exception {
		App.start();
		BaseWindow form = App.open("<form><body><picbox id=\"sig\" name=\"sig\"/></body></form>");
		PixelMaskItem box = (PixelMaskItem) UiManager.findElement(form, "sig");
		box.onTouchUp(2, box.getHeight() - 2); // as BaseTouchLayout hands the touch-up on, on the main thread
		// shows waits until the SignPage is the current frame and its opening transition has
		// ended, and throws otherwise.
		SignPage sign = App.shows(SignPage.class);

		sign.signPad.onTouchDown(10, 10);
		for (int i = 1; i <= 8; i++) {
			// The stroke steps by (+12,+6) from (10,10) to (106,58), where it lifts.
			sign.signPad.onTouchMove(10 + i * 12, 10 + i * 6);
		}
		sign.signPad.onTouchUp(106, 58);
		sign.componentClick(sign, 1, 1, BaseWidget.MIN_TOUCH_X); // the page's OK
		// The wait's result is ignored; the assertSame below then fails with the frames shown.
		App.waitFor(() -> FrameManager.getCurrentFrame() == form, 10000);
		assertSame(form, FrameManager.getCurrentFrame());
		assertTrue("the picbox got the signature", box.previewPending);
		Bitmap saved = ((BitmapDrawable) App.field(box, "image")).getBitmap();
		int[] pixels = new int[saved.getWidth() * saved.getHeight()];
		saved.getPixels(pixels, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
		int ink = 0;
		for (int p : pixels) {
			// Alpha is masked off, so a pixel counts by its RGB alone. More than 10 such pixels
			// are needed.
			ink += (p & 0xffffff) == 0 ? 1 : 0;
		}
		assertTrue("the stroke in the saved image: " + ink, ink > 10);
	}
}
