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
import com.calvolia.engine.XmlHelper;
import com.calvolia.mscapp.JX9PXE.AndroidAccess;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.TransitionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.util.concurrent.TimeUnit;

/**
 * A page built from markup is attached under LayoutManager's root in the launcher activity and
 * switched in as the app opens a page; the skin it draws through GraphicsUtil (the title bar's
 * nav_bg) is then in the screen's pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest {
	private static final int NAV_BG = 0xff3c9fc9;

	@Test
	public void pageIsAttachedAndDrawn() throws Exception {
		com.calvolia.device.Config.baseUrl = "/nonexistent/"; com.calvolia.device.Config.localRoot = "/nonexistent/";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidAccess.class);
		intent.setAction(Intent.ACTION_MAIN);
		Activity activity = Robolectric.buildActivity(AndroidAccess.class, intent).setup().get();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

		Object form = XmlHelper.parseXml(new ByteArrayInputStream(("<form title=\"Skin\"><head><title>Skin</title></head>"
				+ "<body><span>Drawn</span></body><foot/></form>").getBytes("UTF-8")));
		BaseWindow page = FrameManager.createFrame(form, "skin.xml", (byte) 0, null);
		assertNotNull(page);
		LayoutManager.getInstance().attachView(page);
		TransitionManager.getInstance().startDazzle(null, page, 2, "_self", "none", "none");
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

		assertTrue(page.getLayout() instanceof BaseTouchLayout);
		assertTrue("page view under LayoutManager's root", isUnder((View) page.getLayout(), LayoutManager.getInstance().rootLayout));

		View root = activity.getWindow().getDecorView();
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/uiview-shot.png")) { shot.compress(Bitmap.CompressFormat.PNG, 100, o); }
		System.out.println("NAVBG " + com.calvolia.widget.Resources.getNavBgImage().getImage() + " scrollX=" + com.calvolia.adapter.ui.androidLayout.PageSwitcher.getInstance().getScrollX()+" children="+com.calvolia.adapter.ui.androidLayout.PageSwitcher.getInstance().getChildCount());
		int found = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x += 4) {
				if (shot.getPixel(x, y) == NAV_BG) {
					found++;
				}
			}
		}
		assertTrue("title bar skin in the pixels: " + found, found > w / 8);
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
