package com.calvolia.adapter.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewParent;

import com.calvolia.adapter.ui.androidLayout.BaseTouchLayout;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.mscapp.JX9PXE.AndroidAccess;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.WelcomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's first page as the launcher opens it: its view hangs under LayoutManager's root in the
 * activity, and the skin it draws through GraphicsUtil (the title bar's nav_bg) is in the
 * screen's pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageViewTest {
	private static final int NAV_BG = 0xff3c9fc9;

	@Test
	public void firstPageIsAttachedAndDrawn() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidAccess.class);
		intent.setAction(Intent.ACTION_MAIN);
		Activity activity = Robolectric.buildActivity(AndroidAccess.class, intent).setup().get();
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end && !(pageShown())) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue("first page shown", pageShown());

		BaseWindow page = FrameManager.getCurrentFrame();
		assertTrue(page.getLayout() instanceof BaseTouchLayout);
		View pageView = (View) page.getLayout();
		assertTrue("page view under LayoutManager's root", isUnder(pageView, LayoutManager.getInstance().rootLayout));
		assertNotNull(LayoutManager.getInstance().rootLayout.getParent());

		View root = activity.getWindow().getDecorView();
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		int found = 0;
		for (int y = 0; y < Math.min(h, 200); y++) {
			for (int x = 0; x < w; x += 4) {
				if (shot.getPixel(x, y) == NAV_BG) {
					found++;
				}
			}
		}
		assertTrue("title bar skin in the pixels", found > w / 8);
	}

	private static boolean pageShown() {
		BaseWindow page = FrameManager.getCurrentFrame();
		return page != null && !(page instanceof WelcomePage) && page.getLayout() != null;
	}

	private static boolean isUnder(View view, View ancestor) {
		for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
			if (p == ancestor) {
				return true;
			}
		}
		return false;
	}
}
