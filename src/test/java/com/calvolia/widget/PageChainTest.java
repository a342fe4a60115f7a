package com.calvolia.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.calvolia.adapter.ui.androidLayout.BaseTouchLayout;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.adapter.ui.androidLayout.PageTouchLayout;
import com.calvolia.app.AppManager;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.settings.AppSettings;
import com.calvolia.widget.support.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The page chain: markup → FrameManager.createFrame → layout → LayoutManager views → drawing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageChainTest {
	@After
	public void stop() {
		Ui.stop();
	}

	static String page(String title, String body) {
		return "<msc title=\"" + title + "\" showStyle=\"none\"><head><title>" + title + "</title></head><body>" + body
				+ "</body></msc>";
	}

	static Bitmap screen() {
		return Ui.screen();
	}

	@Test
	public void pageFromMarkupIsShownAndDrawn() {
		Activity activity = Ui.start();
		Page page = (Page) Ui.open(page("Chain", "<div id=\"box\" bgcolor=\"#FF0000\">Hello</div>"), "_self");
		assertSame(page, FrameManager.getCurrentFrame());
		// the body holds the block built from the div, and the page's view is in the activity's tree
		Paragraph box = (Paragraph) page.getFrame().firstChild;
		assertEquals("box", box.id);
		assertTrue(Ui.views(activity.getWindow().getDecorView()).contains((View) page.getLayout()));
		assertSame(page, ((BaseTouchLayout) page.getLayout()).getTarget());
		Bitmap bitmap = screen();
		List<String> texts = Ui.draw(activity, bitmap);
		assertTrue(texts.toString(), texts.contains("Chain"));
		// the block is painted red where it lies on screen
		int x = box.getScreenX() + box.getHeight() / 2, y = box.getScreenY() + box.getWidth() / 2;
		assertEquals(0xFFFF0000, bitmap.getPixel(x, y));
	}

	@Test
	public void typedTextReachesTheForm() {
		Activity activity = Ui.start();
		Page page = (Page) Ui.open(page("Form", "<input type=\"text\" name=\"user\" value=\"ann\"/>"), "_self");
		InputField input = null;
		for (BaseWidget w = page.getFrame().firstChild; w != null; w = w.focusNext) {
			if (w instanceof InputField) {
				input = (InputField) w;
			}
		}
		assertNotNull(input);
		// drawing the field puts the native editor over it; typing there changes the field
		Ui.draw(activity, screen());
		Ui.idle(200);
		EditText editor = null;
		for (View v : Ui.views(activity.getWindow().getDecorView())) {
			if (v instanceof EditText) {
				editor = (EditText) v;
			}
		}
		assertNotNull("no editor over the input", editor);
		editor.setText("bob");
		Ui.idle(200);
		assertEquals("bob", input.getInputText());
		// the page's inputs go into the request the form submits
		page.collectNodes();
		HttpRequest request = CommandFactory.createRequest(AppSettings.proxyName);
		UiManager.collectFormData(page.collected, request, null, true);
		int at = request.getParamNames().indexOf("user");
		assertTrue(request.getParamNames().toString(), at >= 0);
		assertEquals("bob", request.getParamValues().get(at));
	}

	@Test
	public void messageBoxIsAnswered() {
		Activity activity = Ui.start();
		final boolean[] answered = {false};
		final MessageBox box = UiManager.getInstance().messageBox;
		box.addClickListener(new ClickListener() {
			@Override
			public void componentClick(BaseWidget c, int a, int b, int d) {
				answered[0] = true;
				box.hide();
			}
		});
		UiManager.showMessage(box, "Question", "Go on?", null, 2, (byte) 4, false, false, null);
		Ui.idle(300);
		DialogPanel dialog = DialogManager.currentDialog;
		assertNotNull(dialog);
		PageTouchLayout view = (PageTouchLayout) dialog.getLayout();
		assertNotNull(view);
		List<String> texts = Ui.draw(activity, screen());
		assertTrue(texts.toString(), texts.contains("Go on?"));
		// a tap on the OK button answers the box
		TextItem ok = dialog.okButton;
		float x = ok.getScreenX() + ok.getHeight() / 2f, y = ok.getScreenY() + ok.getWidth() / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Ui.idle(300);
		assertTrue(answered[0]);
		assertNull(DialogManager.currentDialog);
	}

	@Test
	public void pageStackOpensGoesBackAndCloses() {
		Ui.start();
		BaseWindow first = Ui.open(page("First", "one"), "_self");
		int depth = AppManager.getPageStack().size();
		BaseWindow second = Ui.open(page("Second", "two"), "_blank");
		assertSame(second, FrameManager.getCurrentFrame());
		assertEquals(depth + 1, AppManager.getPageStack().size());
		// back closes the top page and shows the one it was opened from
		UiManager.refreshFrame(false, false);
		Ui.waitFor(() -> {
			Ui.draw(Ui.activity(), screen());
			return FrameManager.getCurrentFrame() == first;
		}, 10000);
		assertSame(first, FrameManager.getCurrentFrame());
		assertEquals(depth, AppManager.getPageStack().size());
		assertFalse(AppManager.getPageStack().contains(second));
	}

	@Test
	public void welcomePageShowsLoadingXml() {
		Activity activity = Ui.start();
		// without a loading file of its own the page reads the packaged data/config/loading.xml
		WelcomePage welcome = new WelcomePage(null, "welcome");
		BaseTouchLayout view = new BaseTouchLayout(activity, welcome);
		welcome.setLayout(view);
		view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 320, 480);
		Bitmap bitmap = screen();
		final List<String> texts = new java.util.ArrayList<String>();
		view.draw(new android.graphics.Canvas(bitmap) {
			@Override
			public void drawText(String text, int start, int end, float x, float y, android.graphics.Paint paint) {
				texts.add(text.substring(start, end));
			}

			@Override
			public void drawText(String text, float x, float y, android.graphics.Paint paint) {
				texts.add(text);
			}
		});
		assertTrue(texts.toString(), texts.contains("Loading..."));
		assertTrue(texts.toString(), String.join("", texts).contains("MSC 3.1"));
		welcome.dispose();
	}
}
