package com.calvolia.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.calvolia.adapter.ui.androidLayout.BaseTouchLayout;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.adapter.ui.androidLayout.PageTouchLayout;
import com.calvolia.app.AppManager;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.widget.support.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The page jobs through the running app: markup → FrameManager.createFrame → layout → LayoutManager views → drawing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageChainTest {
	private static final int NAV_BG = 0xff3c9fc9;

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
		// the block is painted red where it lies on screen (its top row, above the text it holds)
		int x = box.getScreenX() + box.getHeight() / 2, y = box.getScreenY() + 1;
		assertEquals(0xFFFF0000, bitmap.getPixel(x, y));
		// the title bar's skin (nav_bg) fills the bar across the screen's width, right of the back button
		int line = page.getLoadingScope().getScreenY() + 2;
		for (int px = 64; px < bitmap.getWidth(); px += 8) {
			assertEquals("title bar at x " + px, NAV_BG, bitmap.getPixel(px, line));
		}
	}

	@Test
	public void titleFromTheFormAttributeOrTheTableCaptionIsDrawnInTheTitleBar() {
		Activity activity = Ui.start();
		// the form's title attribute alone, without a <title> in a head (before: the bar stayed empty)
		BaseWindow page = Ui.open("<msc title=\"Alone\" showStyle=\"none\"><body>text</body></msc>", "_self");
		TitleBar bar = page.getLoadingScope();
		assertEquals("Alone", bar.getTitle());
		Bitmap bitmap = screen();
		assertTrue(Ui.draw(activity, bitmap).contains("Alone"));
		int dark = 0; // the title's text pixels on the bar, right of the back button
		for (int x = 64; x < bitmap.getWidth(); x++) {
			for (int y = bar.getScreenY(); y < bar.getScreenY() + bar.getWidth(); y++) {
				if ((bitmap.getPixel(x, y) & 0xff) < 0x40) dark++;
			}
		}
		assertTrue(dark > 0);
		// a tree page, opened from a tree combo that takes several choices
		BaseWindow form = Ui.open("<msc title=\"Form\" showStyle=\"none\"><body><combotree id=\"c\" name=\"c\" caption=\"Pick\" "
				+ "checkbox=\"true\"><treeitem caption=\"Apple\" value=\"a\"/></combotree></body></msc>", "_blank");
		Ui.waitFor(() -> !InputEventManager.isEventLocked(), 10000);
		tap(activity, (BaseWidget) UiManager.findElement(form, "c"));
		assertTrue(Ui.waitDrawn(activity, () -> FrameManager.getCurrentFrame() instanceof TreePage && !TransitionManager.isDazzling(), 10000));
		List<String> texts = Ui.draw(activity, screen());
		assertTrue(texts.toString(), texts.contains(LanguageManager.pleaseSelectText));
		// a table page's caption
		BaseWindow table = Ui.open("<form type='table' caption='Prices'><table>\nName|Price\n</table></form>", "_blank");
		assertEquals("Prices", table.getLoadingScope().getTitle());
		texts = Ui.draw(activity, screen());
		assertTrue(texts.toString(), texts.contains("Prices"));
		// a menu of the loaded table page is placed across by the screen's width (before: by its height)
		((TableScreen) table).loaded = true;
		EmptyView popup = new EmptyView(0, table);
		DateWheel menu = new DateWheel(Config.screenWidth / 2);
		menu.owner = table;
		popup.contentWidget = menu;
		popup.layoutAll();
		assertEquals(Config.screenWidth - menu.getWidth(), menu.getX());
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

	/** A tap as Android delivers it: down and up through the activity's window at the widget's drawn centre. */
	static void tap(Activity activity, BaseWidget w) {
		// the app drops a press that follows the previous one within its press delay
		Ui.waitFor(() -> System.currentTimeMillis() - Config.getLastTouchTime() > Config.getPressDelayTime(), 10000);
		float x = w.getScreenX() + w.getHeight() / 2f, y = w.getScreenY() + w.getWidth() / 2f;
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void loginPageTapOpensTheEditor() {
		Activity activity = Ui.start();
		BaseWindow login = FrameManager.getCurrentFrame();
		assertEquals("login.xml", login.location);
		// input is locked until the first page has slid in
		Ui.waitDrawn(activity, () -> !InputEventManager.isEventLocked(), 10000);
		InputField input = null;
		for (BaseWidget c = ((Page) login).listener4.firstChild; c != null && input == null; c = c.focusNext) {
			if (c instanceof InputField) input = (InputField) c;
		}
		// a tap on its login panel's user name field puts the native editor over it, focused
		tap(activity, input);
		Ui.waitFor(() -> LayoutManager.getInstance().editText != null
				&& LayoutManager.getInstance().editText.isAttachedToWindow(), 10000);
		assertTrue(LayoutManager.getInstance().editText.hasFocus());
		// Enter closes it
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(Ui.waitFor(() -> LayoutManager.getInstance().editText == null, 10000));
	}

	/** The device's menu key as Android delivers it, down and up through the activity. */
	static void menuKey(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	/** A tap on the left button of the page's title bar (its left soft key), as Android delivers it. */
	static void titleBarLeft(Activity activity, BaseWindow page) {
		TitleBar bar = page.getLoadingScope();
		float x = bar.getScreenX() + 10, y = bar.getScreenY() + bar.getWidth() / 2f;
		Ui.press(activity, x, y, x, y);
	}

	@Test
	public void menuKeyOpensThePageMenuAndTheTitleBarGoesBack() {
		Activity activity = Ui.start();
		// input is locked until the first page has slid in
		Ui.waitDrawn(activity, () -> !InputEventManager.isEventLocked(), 10000);
		BaseWindow first = FrameManager.getCurrentFrame();
		BaseWindow page = Ui.open("<msc title=\"Menu\"><head><title>Menu</title></head><body>text</body><foot>"
				+ "<item caption=\"Alpha\" href=\"a.xml\"/><item caption=\"Beta\" href=\"b.xml\"/></foot></msc>", "_blank");
		assertSame(page, FrameManager.getCurrentFrame());
		// the menu key opens the page's menu, which holds the foot's items
		menuKey(activity);
		assertTrue(Ui.waitFor(() -> PopupManager.currentPopup == page.mainList, 10000));
		List<String> items = new java.util.ArrayList<String>();
		for (BaseWidget c = page.mainList.contentWidget.firstChild; c != null; c = c.focusNext) {
			items.add(((MenuItem2) c).getText2());
		}
		assertTrue(items.toString(), items.contains("Alpha") && items.contains("Beta"));
		PopupManager.hideCurrentPopup();
		Ui.idle(300);
		// the title bar's back button goes back to the page below
		titleBarLeft(activity, page);
		assertTrue(Ui.waitDrawn(activity, () -> FrameManager.getCurrentFrame() == first, 10000));
	}

	@Test
	public void signPageMenuKeyOpensItsMenuAndTheTitleBarClosesIt() {
		Activity activity = Ui.start();
		Ui.waitDrawn(activity, () -> !InputEventManager.isEventLocked(), 10000);
		BaseWindow form = Ui.open(page("Sign", "<picbox id=\"sig\" name=\"sig\"/>"), "_blank");
		PixelMaskItem box = (PixelMaskItem) UiManager.findElement(form, "sig");
		box.onTouchUp(2, box.getHeight() - 2); // as BaseTouchLayout hands the touch-up on, on the main thread
		assertTrue(Ui.waitDrawn(activity, () -> FrameManager.getCurrentFrame() instanceof SignPage && !InputEventManager.isEventLocked() && !TransitionManager.isDazzling(), 10000));
		SignPage sign = (SignPage) FrameManager.getCurrentFrame();
		menuKey(activity);
		assertTrue(Ui.waitFor(() -> PopupManager.currentPopup == sign.mainList, 10000));
		PopupManager.hideCurrentPopup();
		Ui.idle(300);
		// the title bar's left button is the page's OK: it closes the page
		titleBarLeft(activity, sign);
		assertTrue(Ui.waitDrawn(activity, () -> FrameManager.getCurrentFrame() == form, 10000));
	}

	@Test
	public void loginElementGivesTheLoginPanelAndAnEmptyUserIsRefused() {
		Activity activity = Ui.start();
		Ui.waitDrawn(activity, () -> !InputEventManager.isEventLocked(), 10000);
		Page page = (Page) Ui.open(page("Login", "<login/>"), "_blank");
		// the page's <login/> builds its login panel (before: its constructor threw and the page had none)
		LoginPanel panel = page.listener4;
		assertNotNull(panel);
		Bitmap bitmap = screen();
		List<String> texts = Ui.draw(activity, bitmap);
		assertTrue(texts.toString(), texts.contains(LanguageManager.userNameLabel.trim())
				&& texts.contains(LanguageManager.passwordLabel.trim()));
		// its separators are thin rules (before: 22 px bars that covered the check boxes)
		for (BaseWidget w = panel.firstChild; w != null; w = w.focusNext) {
			if (w instanceof NumberField) {
				int x = w.getScreenX() + w.getHeight() / 2, y = w.getScreenY(), rule = bitmap.getPixel(x, y), thick = 0;
				while (bitmap.getPixel(x, y + thick) == rule) {
					thick++;
				}
				assertTrue("rule " + thick + " px", thick <= 3);
			}
		}
		// its background (login_bg) is drawn, left of the labels (before: white)
		assertNotEquals(0xFFFFFFFF, bitmap.getPixel(panel.getScreenX() + 8, panel.getScreenY() + panel.getWidth() / 3));
		// a tap on the login button with no user name shows the "no user name" box, the message whole in it
		tap(activity, panel.getLoginButton());
		assertTrue(Ui.waitFor(() -> DialogManager.currentDialog != null, 10000));
		texts = Ui.draw(activity, screen());
		assertTrue(texts.toString(), texts.contains(LanguageManager.errorUsername.trim()));
		assertFalse("cut: " + Ui.cut, Ui.cut.contains(LanguageManager.errorUsername.trim()));
		// the network's two-line message shows whole in the box, and the password field's hint inside its field
		// (before: the message was pushed down by half the box's width, the hint raised above its field)
		MessageBox box = UiManager.getInstance().messageBox;
		box.dialog.okButton.getListener().componentClick(box.dialog.okButton, 0, 0, 0);
		UiManager.showMessage(UiManager.getInstance().messageDialog, MessageBox.title, LanguageManager.errorTimeout,
				null, 0, (byte) 1, false, false, null);
		assertTrue(Ui.waitFor(() -> DialogManager.currentDialog == UiManager.getInstance().messageDialog.dialog, 10000));
		texts = Ui.draw(activity, screen());
		assertTrue(texts.toString(), String.join("", texts).contains(LanguageManager.errorTimeout)
				&& texts.contains(LanguageManager.errorPassword.trim()));
		for (String s : Ui.cut) {
			assertFalse("cut: " + Ui.cut, LanguageManager.errorTimeout.contains(s) || s.equals(LanguageManager.errorPassword.trim()));
		}
	}

	@Test
	public void divBackgroundIsDrawnAndABottomTabIsSelectedByATap() {
		Activity activity = Ui.start();
		Page page = (Page) Ui.open(page("Tabs", "<div id=\"d\" background=\"logo.png\" width=\"100%\" height=\"80\">x</div>"
				+ "<tab id=\"t\"><tabitem caption=\"First\"/><tabitem caption=\"Second\"/></tab>"), "_self");
		BaseWidget div = (BaseWidget) UiManager.findElement(page, "d");
		Bitmap bitmap = screen();
		Ui.draw(activity, bitmap);
		// the div's background image (the app's logo.png) is drawn (before: white)
		assertNotEquals(0xFFFFFFFF, bitmap.getPixel(div.getScreenX() + 100, div.getScreenY() + 40));
		// a tap on a bottom tab bar's second tab selects it (before: it threw, the tab's backgroundFocus was null)
		TabBar bar = (TabBar) UiManager.findElement(page, "t");
		TabBarButton second = (TabBarButton) bar.getTabs().get(1);
		tap(activity, second);
		assertTrue(Ui.waitFor(() -> bar.selectedTab == second, 5000));
	}

	@Test
	public void rulesComboTreeAndTextAreaAreDrawnAtTheirSizes() {
		Activity activity = Ui.start();
		Page page = (Page) Ui.open(page("Sizes", "<combotree id=\"ct\" name=\"ct\" caption=\"Region\"><treeitem caption=\"North\" value=\"n\"/>"
				+ "<treeitem caption=\"South\" value=\"s\"/></combotree><span>above</span><hr/><span>mid</span><hr width=\"100%\"/>"
				+ "<span>mid2</span><hr width=\"120\"/><span>below</span><textarea id=\"ta\" name=\"ta\" rows=\"3\">Line one of the note</textarea>"
				+ "<textarea name=\"tb\" alt=\"Your note\"></textarea>"), "_self");
		Bitmap bitmap = screen();
		List<String> texts = Ui.draw(activity, bitmap);
		// the three rules: a few px thick, as wide as the body (none and 100%) and 120 px, the next text right below
		// (before: a 300 px tall bar, a 300 x 300 square and nothing, each pushing the text below it down)
		XmlDocument body = page.getFrame();
		int[] asked = {body.getInnerWidth(), body.getInnerWidth(), 120};
		int i = 0;
		for (BaseWidget w = body.firstChild; w != null; w = w.focusNext) {
			if (w instanceof NumberField) {
				int x = w.getScreenX(), y = w.getScreenY(), rule = bitmap.getPixel(x, y), thick = 0, wide = 0;
				assertNotEquals("rule " + i + " drawn", 0xFFFFFFFF, rule);
				while (y + thick < bitmap.getHeight() && bitmap.getPixel(x, y + thick) == rule) thick++;
				while (x + wide < bitmap.getWidth() && bitmap.getPixel(x + wide, y) == rule) wide++;
				assertTrue("rule " + i + ": " + thick + " px thick", thick <= 3);
				assertEquals("rule " + i + " wide", asked[i], wide);
				assertTrue("text below rule " + i, w.focusNext.getScreenY() - (y + thick) <= 1);
				i++;
			}
		}
		assertEquals(3, i);
		// the combo tree is one field high: its grey box ends within a field's height (before: 300 px)
		BaseWidget tree = (BaseWidget) UiManager.findElement(page, "ct");
		int x = tree.getScreenX() + 2, y = tree.getScreenY(), high = 0;
		while (y + high < bitmap.getHeight() && bitmap.getPixel(x, y + high) != 0xFFFFFFFF) high++;
		assertTrue("combo tree " + high + " px high", high > 0 && high <= SelectBox.rowHeight);
		// the text area's initial text is drawn, in ink inside its box (before: an empty box)
		TextInputField area = (TextInputField) UiManager.findElement(page, "ta");
		assertTrue(texts.toString(), texts.contains("Line one of the note"));
		// an empty text area shows its hint (before: each draw threw on the hint's lines)
		assertTrue(texts.toString(), texts.contains("Your note"));
		int ink = 0;
		for (int px = area.getScreenX() + 4; px < area.getScreenX() + area.getHeight() - 4; px++) {
			for (int py = area.getScreenY() + 4; py < area.getScreenY() + area.getWidth() - 4; py++) {
				if ((bitmap.getPixel(px, py) & 0xff) < 0x40) ink++;
			}
		}
		assertTrue("ink in the text area: " + ink, ink > 0);
	}

	@Test
	public void loginBoxesOkAfterACancelledQuitBoxDoesNotQuit() {
		Activity activity = Ui.start();
		LoginPanel panel = ((Page) Ui.open(page("Login", "<login/>"), "_self")).listener4;
		MessageBox box = UiManager.getInstance().messageBox;
		String[][] cases = {{"", LanguageManager.errorUsername}, {"anna", LanguageManager.errorPassword}};
		for (String[] c : cases) {
			Ui.waitDrawn(activity, () -> !InputEventManager.isEventLocked(), 10000);
			// back on the app's first page asks to quit; Cancel leaves the quit task on the shared box's Ok
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(c[1], Ui.waitFor(() -> DialogManager.currentDialog == box.dialog, 10000));
			assertEquals(LanguageManager.quitAppText, box.messageText.tag);
			box.dialog.cancelButton.getListener().componentClick(box.dialog.cancelButton, 0, 0, 0);
			Ui.idle(300);
			// login without a user name, or without a password, says so in the box; its Ok only closes it
			panel.setCredentials(c[0], "", false, false);
			tap(activity, panel.getLoginButton());
			assertTrue(c[1], Ui.waitFor(() -> DialogManager.currentDialog == box.dialog, 10000));
			assertEquals(c[1], box.messageText.tag);
			box.dialog.okButton.getListener().componentClick(box.dialog.okButton, 0, 0, 0);
			Ui.idle(300);
			assertFalse("Ok on the box does not quit: " + c[1], activity.isFinishing());
		}
	}

	@Test
	public void welcomePageShowsLoadingXml() {
		Activity activity = Ui.start();
		// without a file of its own the loading page reads the packaged data/config/loading.xml
		WelcomePage welcome = new WelcomePage(null, "welcome");
		assertEquals("Loading...", welcome.description);
		BaseTouchLayout view = new BaseTouchLayout(activity, welcome);
		welcome.setLayout(view);
		Bitmap bitmap = Ui.screen();
		view.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.EXACTLY));
		view.layout(0, 0, bitmap.getWidth(), bitmap.getHeight());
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
		assertTrue(texts.toString(), String.join("", texts).contains("MSC 3.1"));
		welcome.dispose();
	}
}
