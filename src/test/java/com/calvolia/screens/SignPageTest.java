package com.calvolia.screens;

import static org.junit.Assert.assertFalse;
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

/** A picbox opens mod:sign.xml: strokes are drawn, wiped, drawn again and saved back as an image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignPageTest {

	@After
	public void stop() {
		App.stop();
	}

	@Test
	public void drawWipeAndSaveTheSignature() throws Exception {
		App.start();
		BaseWindow form = App.open("<form><body><picbox id=\"sig\" name=\"sig\"/></body></form>");
		PixelMaskItem box = (PixelMaskItem) UiManager.findElement(form, "sig");
		System.out.println("DBGSCR box " + box.getWidth() + "x" + box.getHeight() + " en " + box.isEnabled2() + " m " + App.field(box, "margin") + " l " + App.field(box, "labelWidth"));
		new Thread(() -> box.onTouchUp(2, box.getWidth() - 2)).start();
		App.waitFor(() -> FrameManager.getCurrentFrame() instanceof SignPage, 3000);
		System.out.println("DBGSCR frame " + FrameManager.getCurrentFrame() + " dazzling " + com.calvolia.widget.TransitionManager.isDazzling() + " pages " + com.calvolia.app.AppManager.getPageStack());
		for (Object o : com.calvolia.app.AppManager.getPageStack()) System.out.println("DBGSCR layout " + o.getClass().getSimpleName() + " " + ((BaseWindow) o).getRootLayout());
		SignPage sign = App.shows(SignPage.class);

		stroke(sign);
		assertTrue(sign.signPad.drawing);
		sign.componentClick(menu(sign, "saveButton"), 0, 0, 0);
		assertFalse("wiped", sign.signPad.drawing);
		assertTrue("blank after wiping", inked(sign) == 0);

		stroke(sign);
		int ink = inked(sign);
		assertTrue("ink on the pad: " + ink, ink > 10);
		sign.componentClick(sign, 1, 1, BaseWidget.MIN_TOUCH_X);
		App.idle(300);
		assertTrue("the picbox got the signature", box.previewPending);
		assertSame(form, FrameManager.getCurrentFrame());
	}

	static void stroke(SignPage sign) {
		sign.signPad.onTouchDown(10, 10);
		for (int i = 1; i <= 8; i++) {
			sign.signPad.onTouchMove(10 + i * 12, 10 + i * 6);
		}
		sign.signPad.onTouchUp(106, 58);
	}

	static int inked(SignPage sign) throws Exception {
		Bitmap pad = ((BitmapDrawable) App.field(sign.signPad, "canvas")).getBitmap();
		int n = 0;
		for (int x = 0; x < pad.getWidth(); x++) {
			for (int y = 0; y < pad.getHeight(); y++) {
				if ((pad.getPixel(x, y) & 0xffffff) == 0) {
					n++;
				}
			}
		}
		return n;
	}

	static BaseWidget menu(SignPage sign, String name) throws Exception {
		java.lang.reflect.Field f = SignPage.class.getDeclaredField(name);
		f.setAccessible(true);
		return (BaseWidget) f.get(sign);
	}
}
