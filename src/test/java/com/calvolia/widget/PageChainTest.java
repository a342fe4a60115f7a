package com.calvolia.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.calvolia.adapter.ui.androidLayout.BaseTouchLayout;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.widget.support.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageChainTest {

	static final String PAGE = "<msc title=\"Chain\" showStyle=\"none\"><head><title>Chain</title></head><body>"
			+ "<div id=\"box\" style=\"width:100%;height:60px\" bgcolor=\"#FF0000\">Hello chain</div>"
			+ "<input type=\"text\" name=\"user\" id=\"user\" value=\"ann\"/>"
			+ "</body></msc>";

	static void dump(BaseWidget w, String in) {
		System.out.println("W" + in + w.getClass().getSimpleName() + " @" + w.getScreenX() + "," + w.getScreenY() + " h=" + w.getHeight() + " w=" + w.getWidth() + " shown=" + w.isShown() + " en=" + w.isEnabled() + " layout=" + (w.getLayout() == null ? null : w.getLayout().getClass().getSimpleName()));
		if (w instanceof Container2) for (BaseWidget c = ((Container2) w).firstChild; c != null; c = c.focusNext) dump(c, in + "  ");
		if (w instanceof PagedScrollContainer) for (Object o : ((PagedScrollContainer) w).listeners) System.out.println("L" + in + "  " + o.getClass().getSimpleName() + " " + (o instanceof Frame ? ((Frame) o).tag : ""));
	}

	@Test
	public void pageFromMarkupIsShownAndDrawn() {
		Activity activity = Ui.start();
		BaseWindow page = Ui.open(PAGE, "_self");
		System.out.println("PAGE " + page + " cur " + FrameManager.getCurrentFrame() + " layout " + page.getLayout());
		Object box = UiManager.findElement(page, "box");
		Object user = UiManager.findElement(page, "user");
		System.out.println("BOX " + box + " USER " + user + " frame2 " + ((Page) page).getFrame() + " items " + (((Page) page).getFrame() != null ? ((Page) page).getFrame().listeners : null) + " dazzling " + TransitionManager.getInstance());
		for (View v : Ui.views(activity.getWindow().getDecorView())) {
			System.out.println("VIEW " + v.getClass().getSimpleName() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight()
					+ (v instanceof BaseTouchLayout ? " target=" + ((BaseTouchLayout) v).getTarget() : ""));
		}
		Bitmap bitmap = Bitmap.createBitmap(activity.getResources().getDisplayMetrics().widthPixels,
				activity.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
		List<String> texts = Ui.draw(activity, bitmap);
		System.out.println("TEXTS " + texts);
		dump((Container2) page, "");
		int red = 0;
		for (int x = 0; x < bitmap.getWidth(); x += 4) for (int y = 0; y < bitmap.getHeight(); y += 4) if (bitmap.getPixel(x, y) == 0xFFFF0000) red++;
		System.out.println("RED " + red + " px00 " + Integer.toHexString(bitmap.getPixel(10, 10)) + " mid " + Integer.toHexString(bitmap.getPixel(160, 100)));
	}
}
