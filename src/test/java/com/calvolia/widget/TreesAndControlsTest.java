/*
 * Exercises form controls and composite widgets on real pages. Each test opens markup, waits until
 * the slide-in lock lifts, then taps, drags, types or runs script. It checks the result three
 * ways: the widget's own state, what the page's script reads back through ScriptBridge, and what
 * Ui.draw paints. The helpers give one tap path (Ui.press at the widget's drawn centre), one way
 * to type (tap the field, then set text on the shown EditText) and one script entry point (run),
 * so every test feeds input the same way. Tests that reach the network point the static
 * AppSettings.serverUrl at a local server and restore it in finally.
 */
package com.calvolia.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.calvolia.adapter.ui.androidLayout.PdrViewLayout;
import com.calvolia.adapter.ui.androidLayout.RotatingImageLayout;
import com.calvolia.adapter.ui.androidLayout.WebAppManager;
import com.calvolia.app.AppManager;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.device.Config;
import com.calvolia.net.support.StubServer;
import com.calvolia.settings.AppSettings;
import com.calvolia.widget.support.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Trees, tree combos, grids, seek bars, menu card grids and progress views laid out on a page and touched; detail page menus.
 * Selects and text inputs in a page, and its form sent to the server.
 * A dial turned by its value and by a script, and a pdr's web page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TreesAndControlsTest {
	/**
	 * Two top-level nodes, the first with two children, so a tree shows Fruit, Apple, Pear and
	 * Nuts, plus a child count for Fruit.
	 */
	private static final String FRUIT = "<treeitem caption=\"Fruit\" value=\"f\"><treeitem caption=\"Apple\" value=\"a\"/>"
			+ "<treeitem caption=\"Pear\" value=\"p\"/></treeitem><treeitem caption=\"Nuts\" value=\"n\"/>";

	/**
	 * Stops the app after each test, whether it passed or failed.
	 */
	@After
	public void stop() {
		Ui.stop();
	}

	/** A page opened as the app opens one, once input is no longer locked by its slide-in. */
	static Page open(Activity activity, String body) {
		// Wraps the body in an msc titled T, then waits, drawing, until input is unlocked, so a
		// tap straight after open is not dropped.
		Page page = (Page) Ui.open("<msc title=\"T\" showStyle=\"none\"><head><title>T</title></head><body>" + body
				+ "</body></msc>", "_self");
		Ui.waitDrawn(activity, () -> !InputEventManager.isEventLocked(), 10000);
		return page;
	}

	/** A tap at the widget's drawn centre (the engine's height runs across, its width down). */
	static void tap(Activity activity, BaseWidget w) {
		// The horizontal centre is screen x plus half the height, and the vertical centre is
		// screen y plus half the width. For example, a widget at 20,100 with height 200 and width
		// 40 is tapped at 120,120.
		float x = w.getScreenX() + w.getHeight() / 2f, y = w.getScreenY() + w.getWidth() / 2f;
		// The start and end points are the same, so Ui.press gives a tap rather than a drag.
		Ui.press(activity, x, y, x, y);
	}

	static Object run(BaseWindow page, String script) {
		// Runs the script against the page's native view and returns whatever executeJs yields.
		// The tests compare that result with Strings.
		return ScriptBridge.executeJs(script, page.nativeView);
	}

	/** Taps the input and types the text into the editor that opens over it. */
	static void type(Activity activity, BaseWindow page, String id, String text) {
		// After the tap, the first shown EditText in the decor view's tree is taken as the editor.
		// get() throws if no editor appeared.
		tap(activity, (BaseWidget) UiManager.findElement(page, id));
		((EditText) Ui.views(activity.getWindow().getDecorView()).stream().filter(v -> v instanceof EditText && v.isShown())
				.findFirst().get()).setText(text);
		// Gives the app 100 ms of idle time after the text is set, before the next step.
		Ui.idle(100);
	}

	/**
	 * A select's tap opens its choices and the one chosen is its value (before: a NullPointerException, then an
	 * empty dialog, and the value read null); the form's submit button then sends the typed and chosen values.
	 */
	@Test
	public void formWithASelectSendsTheTypedAndChosenValues() throws Exception {
		// Saved first and put back in finally, because the setting is static and later tests read
		// it.
		String serverUrl = AppSettings.serverUrl;
		StubServer stub = new StubServer();
		try {
			Activity activity = Ui.start();
			Ui.waitDrawn(activity, () -> !InputEventManager.isEventLocked(), 10000); // the first page slid in
			// onsubmit returns false while nick is empty, so the form is sent only once a nick has
			// been typed.
			BaseWindow page = Ui.open("<form title=\"F\" action=\"?action=submit\" onsubmit=\"return document.getElementById('nick').value != ''\">"
					+ "<body><input type=\"text\" id=\"nick\" name=\"nick\"/><input type=\"password\" id=\"pw\" name=\"pw\"/>"
					+ "<select id=\"fruit\" name=\"fruit\"><option value=\"a\">Apple</option><option value=\"p\">Pear</option></select>"
					+ "<input type=\"checkbox\" id=\"ok\" name=\"ok\" value=\"yes\" caption=\"OK\"/><input type=\"submit\" id=\"go\" caption=\"Send\"/>"
					+ "</body></form>", "_self");
			Ui.waitDrawn(activity, () -> !InputEventManager.isEventLocked(), 10000);
			type(activity, page, "nick", "Ann");
			type(activity, page, "pw", "s3cret");
			SelectBox fruit = (SelectBox) UiManager.findElement(page, "fruit");
			// Tapping the select opens its choices; the wait redraws until both options are drawn.
			tap(activity, fruit);
			assertTrue(Ui.waitFor(() -> Ui.draw(activity, Ui.screen()).containsAll(List.of("Apple", "Pear")), 10000));
			// The popup content's lastChild is the last option, Pear, whose value is p.
			tap(activity, fruit.popup.contentWidget.lastChild);
			// The choice is confirmed with the menu's OK button before the value is read through
			// script.
			tap(activity, fruit.menu.okButton);
			assertTrue(Ui.waitFor(() -> "p".equals(run(page, "document.getElementById('fruit').value")), 10000));
			ToggleField ok = (ToggleField) UiManager.findElement(page, "ok");
			// The checkbox is ticked by tapping its first child, not the ToggleField itself.
			tap(activity, (BaseWidget) ok.children.get(0));
			assertTrue(Ui.waitFor(ok::isChecked, 10000));

			tap(activity, (BaseWidget) UiManager.findElement(page, "go"));
			// stub.last is polled until it returns a request whose action parameter is submit.
			assertTrue(Ui.waitFor(() -> stub.last("action", "submit") != null, 10000));
			Map<String, String> sent = stub.last("action", "submit");
			// The four values are joined into one string, so a failure shows all of them at once.
			assertEquals("[Ann, s3cret, p, yes]", List.of(sent.get("nick"), sent.get("pw"), sent.get("fruit"), sent.get("ok")).toString());
		} finally {
			stub.stop();
			AppSettings.serverUrl = serverUrl;
		}
	}

	/** An input's value attribute, a value set by script and typed text are read by script and drawn in the field. */
	@Test
	public void inputValuesAreReadAndDrawn() {
		Activity activity = Ui.start();
		Page page = open(activity, "<input type=\"text\" id=\"nick\" value=\"Zed\"/><input type=\"password\" id=\"pw\"/>"
				+ "<input type=\"text\" id=\"note\"/>");
		type(activity, page, "pw", "abc");
		View screen = activity.getWindow().getDecorView();
		// A press at the screen's middle across and 80% of the way down lies below the fields and
		// ends typing.
		Ui.press(activity, screen.getWidth() / 2f, screen.getHeight() * 0.8f, screen.getWidth() / 2f, screen.getHeight() * 0.8f); // done typing
		run(page, "document.getElementById('note').value = 'Scripted'");
		// The markup's value attribute must be read back through script as given.
		assertEquals("Zed", run(page, "document.getElementById('nick').value")); // before: ""
		assertEquals("abc", run(page, "document.getElementById('pw').value"));
		// The password is drawn masked, one asterisk per typed character, so abc is drawn as ***.
		assertTrue(Ui.waitFor(() -> Ui.draw(activity, Ui.screen()).containsAll(List.of("Zed", "***", "Scripted")), 10000)); // before: none drawn
	}

	/** A text area's value set by script, and a phrase picked from its commonphrase menu, are drawn and read back. */
	@Test
	public void textAreaValuesFromScriptAndPhraseMenuAreDrawnAndRead() {
		Activity activity = Ui.start();
		Page page = open(activity, "<textarea id=\"ta\" name=\"ta\" rows=\"2\">Old note</textarea>"
				+ "<textarea id=\"tg\" name=\"tg\" rows=\"2\" commonphrase=\"Hello there|Many thanks\"></textarea>");
		run(page, "document.getElementById('ta').value = 'Script note'");
		assertEquals("Script note", run(page, "document.getElementById('ta').value")); // before: "Old note"
		assertTrue(Ui.waitFor(() -> Ui.draw(activity, Ui.screen()).contains("Script note"), 10000));
		// The commonphrase attribute gives the text area a phrase button: a SelectBox whose
		// choices are the |-separated phrases.
		SelectBox phrases = ((TextInputField) UiManager.findElement(page, "tg")).getPhraseButton();
		tap(activity, phrases);
		assertTrue(Ui.waitFor(() -> Ui.draw(activity, Ui.screen()).containsAll(List.of("Hello there", "Many thanks")), 10000));
		// The last choice, Many thanks, is tapped and then confirmed with the menu's OK.
		tap(activity, phrases.popup.contentWidget.lastChild);
		tap(activity, phrases.menu.okButton);
		assertTrue(Ui.waitFor(() -> "Many thanks".equals(run(page, "document.getElementById('tg').value")), 10000)); // before: ""
		assertTrue(Ui.waitFor(() -> Ui.draw(activity, Ui.screen()).contains("Many thanks"), 10000));
	}

	@Test
	public void treeNodeCollapsesAndExpandsOnTap() {
		Activity activity = Ui.start();
		// Putting a div above the tree lets the test count how often Above is drawn after each
		// fold.
		Page page = open(activity, "<div>Above</div><tree id=\"t\">" + FRUIT + "</tree>");
		// the tree is laid out in the body under the block (before: its holder was never made visible)
		FormItem holder = (FormItem) UiManager.findElement(page, "t");
		// The holder's parent2 is the page's body document, which places the tree in the body's
		// flow.
		assertSame(page.getFrame(), holder.parent2);
		Bitmap bitmap = Ui.screen();
		List<String> texts = Ui.draw(activity, bitmap);
		// ( 2 ) is drawn for Fruit's two children.
		assertTrue(texts.toString(), texts.containsAll(List.of("Fruit", "( 2 )", "Apple", "Pear", "Nuts")));
		// the header's path reads on its band: 4.5:1 at least (before: white on #dce3e6, 1.3:1)
		BaseWidget header = holder.contentView;
		// Samples the header's band 2 px in from its right end and 2 px below its top, away from
		// the path text.
		int band = bitmap.getPixel(header.getScreenX() + header.getHeight() - 2, header.getScreenY() + 2);
		double ink = Color.luminance(holder.getModel().fontColor), back = Color.luminance(band);
		// The contrast ratio of the two relative luminances: the lighter plus 0.05, over the
		// darker plus 0.05. For example, luminances 1.0 and 0.18 give 1.05 / 0.23, about 4.57,
		// which just passes.
		assertTrue(Integer.toHexString(band), (Math.max(ink, back) + 0.05) / (Math.min(ink, back) + 0.05) >= 4.5);

		// a tap on a node with children folds it and its path shows in the tree's header
		TreeNode fruit = (TreeNode) holder.getModel().firstChild;
		tap(activity, fruit);
		texts = Ui.draw(activity, Ui.screen());
		assertFalse(texts.toString(), texts.contains("Apple") || texts.contains("Pear"));
		assertEquals(texts.toString(), 2, Collections.frequency(texts, "Fruit")); // row and header (before: "F")
		assertEquals(texts.toString(), 1, Collections.frequency(texts, "Above")); // the page's relayout (before: drawn twice)

		// a second tap unfolds it again
		tap(activity, fruit);
		texts = Ui.draw(activity, Ui.screen());
		assertTrue(texts.toString(), texts.containsAll(List.of("Apple", "Pear", "Nuts")));
		assertEquals(texts.toString(), 1, Collections.frequency(texts, "Above"));
	}

	@Test
	public void treeComboShowsItsTreeAndTakesTheTappedNode() {
		Activity activity = Ui.start();
		// three rows: the popup has room for them under the box on this screen
		Page page = open(activity, "<combotree id=\"c\" name=\"c\" caption=\"Pick\"><treeitem caption=\"Fruit\" value=\"f\">"
				+ "<treeitem caption=\"Apple\" value=\"a\"/></treeitem><treeitem caption=\"Nuts\" value=\"n\"/></combotree>");
		TreeComboBox combo = (TreeComboBox) UiManager.findElement(page, "c");
		assertTrue(Ui.draw(activity, Ui.screen()).contains("Pick"));

		// a tap opens the tree under the box, its nodes drawn (before: the popup showed no node)
		tap(activity, combo);
		// The tree opens as a dialog, so DialogManager holds a current dialog right after the tap.
		assertNotNull(DialogManager.currentDialog);
		List<String> texts = Ui.draw(activity, Ui.screen());
		assertTrue(texts.toString(), texts.containsAll(List.of("Fruit", "Apple", "Nuts")));

		// a tap on a leaf chooses it: the popup closes, the box shows it and holds its value
		TreeNode nuts = (TreeNode) combo.tree.lastChild;
		assertEquals("Nuts", nuts.getText6());
		tap(activity, nuts);
		// No wait is used: choosing must close the dialog by the time the tap returns.
		assertNull(DialogManager.currentDialog);
		assertEquals("n", combo.getValue());
		assertTrue(Ui.draw(activity, Ui.screen()).contains("Nuts"));
	}

	@Test
	public void gridCellTapRunsItsScript() {
		Activity activity = Ui.start();
		// Only One and Two have onclick scripts, and each sets a global named tapped.
		Page page = open(activity, "<grid id=\"g\"><item caption=\"One\" onclick=\"tapped='one'\"/>"
				+ "<item caption=\"Two\" onclick=\"tapped='two'\"/><item caption=\"Three\"/><item caption=\"Four\"/><item caption=\"Five\"/></grid>");
		GridPanel grid = (GridPanel) UiManager.findElement(page, "g");
		Bitmap bitmap = Ui.screen();
		assertTrue(Ui.draw(activity, bitmap).containsAll(List.of("One", "Two", "Three")));
		// the cells sit side by side in one row
		BaseWidget one = grid.firstChild, two = one.focusNext;
		// The same screen y means the same row.
		assertEquals(one.getScreenY(), two.getScreenY());
		// The second cell starts at or past the first cell's right edge, its x plus its height,
		// since height runs across.
		assertTrue(two.getScreenX() >= one.getScreenX() + one.getHeight());
		// a caption's band starts at the top of the cell's caption area and ends inside the cell
		// (before: its 80 px image ran 30 px below the cell, over the second row)
		int bottom = one.getScreenY() + one.getWidth();
		// The band's colour is read 2 px below the top of the caption area, which starts padding
		// pixels above the cell's bottom.
		int band = bitmap.getPixel(one.getScreenX() + one.getHeight() / 2, bottom - ((TextItem) one).padding + 2);
		// The pixel at the screen's left edge, 2 px above the cell's bottom, must differ from the
		// band, so the sample really is the band.
		assertNotEquals(bitmap.getPixel(1, bottom - 2), band);
		// No pixel in the 20 rows below the cell, across its full breadth, may have the band's
		// colour.
		for (int y = bottom; y < bottom + 20; y++) {
			for (int x = one.getScreenX(); x < one.getScreenX() + one.getHeight(); x++) {
				assertNotEquals(x + "," + y, band, bitmap.getPixel(x, y));
			}
		}

		tap(activity, two);
		// typeof gives '' while tapped is unset, instead of raising a script error.
		assertTrue(Ui.waitFor(() -> "two".equals(run(page, "typeof tapped == 'undefined' ? '' : tapped")), 10000));
	}

	@Test
	public void seekBarDragReachesTheScript() {
		Activity activity = Ui.start();
		// value 20% with showpercentage set makes the bar draw its value as a percentage.
		Page page = open(activity, "<seekbar id=\"s\" name=\"s\" value=\"20%\" showpercentage=\"percentage\""
				+ " onchange=\"seen = document.getElementById('s').value\"/>");
		SeekBar2 bar = (SeekBar2) UiManager.findElement(page, "s");
		// the markup's value shows on the bar (before: 0%)
		assertEquals("20%", bar.getValue());
		Bitmap bitmap = Ui.screen();
		assertTrue(Ui.draw(activity, bitmap).contains("20%"));
		// the knob is drawn whole, its top and bottom rows too (before: cut by the button's padding
		// and by the bar's clip, which left out the bar's own padding)
		SeekButton button = bar.seekButton;
		BaseWidget knob = button.knob;
		// The knob's colour at its centre. The same colour must show 1 px below its top and 2 px
		// above its bottom.
		int knobColor = bitmap.getPixel(knob.getScreenX() + knob.getHeight() / 2, knob.getScreenY() + knob.getWidth() / 2);
		assertEquals(knobColor, bitmap.getPixel(knob.getScreenX() + knob.getHeight() / 2, knob.getScreenY() + 1));
		assertEquals(knobColor, bitmap.getPixel(knob.getScreenX() + knob.getHeight() / 2, knob.getScreenY() + knob.getWidth() - 2));
		// the track is drawn on both sides of the knob, the part left of it in another colour (before: no track)
		int trackY = button.getScreenY() + button.getWidth() / 2, background = bitmap.getPixel(1, trackY);
		// left samples halfway between the button's left and the knob's middle (position plus half
		// the knob's breadth), and right samples one knob breadth before the button's right end.
		// For example, position 40 and knob height 20 give a point 25 px in.
		int left = bitmap.getPixel(button.getScreenX() + (knob.getHeight() / 2 + button.position) / 2, trackY);
		int right = bitmap.getPixel(button.getScreenX() + button.getHeight() - knob.getHeight(), trackY);
		assertTrue(Integer.toHexString(left) + " " + Integer.toHexString(right), left != background && right != background && left != right);

		// dragging the knob to the right raises the value; the page's script sees it
		float y = button.getScreenY() + button.getWidth() / 2f;
		// x is the knob's centre: the button's x, plus position, plus half the knob's breadth.
		float x = button.getScreenX() + button.position + button.knob.getHeight() / 2f;
		// Drags the knob 100 px to the right along the track's row.
		Ui.press(activity, x, y, x + 100, y);
		// The value is a percent string, so stripping % and parsing turns 45% into 45.
		int value = Integer.parseInt(((String) bar.getValue()).replace("%", ""));
		// Starting from 20%, a 100 px drag must carry the value past 40.
		assertTrue(bar.getValue().toString(), value > 40);
		assertTrue(Ui.draw(activity, Ui.screen()).contains(bar.getValue()));
		// onchange copies the value into seen, which must come to equal the bar's value.
		assertTrue(Ui.waitFor(() -> bar.getValue().equals(run(page, "typeof seen == 'undefined' ? '' : seen")), 10000));
	}

	/**
	 * A dial's indicator is drawn in its view, turned by the dial's value between minposition and maxposition; a
	 * script's value and startRotate() turn it on to the new value, which reads back.
	 */
	@Test
	public void dialIndicatorIsTurnedByItsValueAndByAScript() {
		Activity activity = Ui.start();
		Page page = open(activity, "<span>Dial</span><dial id=\"d\" width=\"120\" height=\"120\" value=\"50%\" minposition=\"0\""
				+ " maxposition=\"180\" style=\"background-image:url(logo.png)\"><indicator indicatorsrc=\"res/image/logo.png\""
				+ " rotatetime=\"500\" rotateX=\"50%\" rotateY=\"50%\"/></dial><span>After</span>");
		BaseWidget dial = (BaseWidget) UiManager.findElement(page, "d");
		// before: the dial had no view (its layout null), its indicator was never drawn, and its value 50% was refused
		assertTrue("the dial's view", Ui.waitFor(() -> dial.getLayout() instanceof RotatingImageLayout, 10000));
		RotatingImageLayout view = (RotatingImageLayout) dial.getLayout();
		assertTrue(Ui.waitFor(view::isLaidOut, 10000));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The view's position in the window must match the dial's screen position in the engine.
		assertEquals(dial.getScreenX() + "," + dial.getScreenY(), at[0] + "," + at[1]);
		assertTrue(view.getChildAt(0).isShown());
		assertEquals(90, angle(dial)); // 50 % of 0 to 180 degrees

		// Sets the value to 100% and calls startRotate in one script run.
		run(page, "var d = document.getElementById('d'); d.value = '100%'; d.startRotate();");
		assertEquals("100%", run(page, "document.getElementById('d').value"));
		// the indicator turns over rotatetime as the screen is drawn, and stays at 180 degrees
		assertTrue(Ui.waitDrawn(activity, () -> angle(dial) == 180, 10000));
	}

	/** A pdr gets its view in its place on the page, and the web runtime's page its url names loads in it, over its area. */
	@Test
	public void pdrLoadsItsWebPageInItsArea() {
		if (WebAppManager.getInstance() != null) { // an earlier start's web runtime ended with its process
			WebAppManager.getInstance().disposeWithoutStop();
		}
		Activity activity = Ui.start();
		assertTrue(Ui.waitFor(() -> AppManager.currentApp.mode == 2, 10000)); // the app was copied to storage
		Page page = open(activity, "<span>Frame</span><pdr id=\"p\" url=\"www/index.html\" width=\"300\" height=\"200\"/><span>After</span>");
		BaseWidget pdr = (BaseWidget) UiManager.findElement(page, "p");
		// before: the pdr had no view (its layout null), an empty area
		assertTrue("the pdr's view", Ui.waitFor(() -> pdr.getLayout() instanceof PdrViewLayout, 10000));
		// obtainWebview gives the WebView behind the pdr's layout, and its Robolectric shadow
		// records the last URL loaded.
		WebView web = ((PdrViewLayout) pdr.getLayout()).getWebview().obtainWebview();
		String url = Shadows.shadowOf(web).getLastLoadedUrl();
		// The relative url resolves under the app's folder in Config.appsPath.
		assertEquals("file://" + Config.appsPath + "MSCDEMO/www/index.html", url);
		assertTrue(new File(url.substring(7)).isFile());
		// the page's frame lies over the pdr's area (before: 200 across and 300 down, the pdr's extents swapped)
		View frame = (View) web.getParent();
		assertTrue(Ui.waitFor(frame::isLaidOut, 10000));
		int[] at = new int[2];
		frame.getLocationInWindow(at);
		// The pdr's height is its breadth across and its width is its extent down, so height x
		// width is compared with the view's width x height: 300 x 200 for this pdr.
		assertEquals(pdr.getScreenX() + "," + pdr.getScreenY() + " " + pdr.getHeight() + "x" + pdr.getWidth(),
				at[0] + "," + at[1] + " " + frame.getWidth() + "x" + frame.getHeight());
		assertTrue(web.isShown());
	}

	/** The angle, in whole degrees from 0 to 359, by which the dial's indicator is drawn turned; -1 while it turns. */
	static int angle(BaseWidget dial) {
		// The first child of the dial's RotatingImageLayout is the indicator ImageView.
		ImageView indicator = (ImageView) ((RotatingImageLayout) dial.getLayout()).getChildAt(0);
		float[] m = new float[9];
		// For a rotation by angle a, MSCALE_X holds cos a times the scale and MSKEW_Y holds sin a
		// times the scale, so atan2 of the two gives a whatever the scale.
		indicator.getImageMatrix().getValues(m);
		// Rounded to whole degrees and folded into 0..359 by floorMod, so -90 becomes 270. While
		// an animation is attached the method returns -1 instead.
		return indicator.getAnimation() != null ? -1
				: Math.floorMod(Math.round((float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]))), 360);
	}

	/**
	 * mod:detail pages get a close menu whose command kind is 4 (its listener closes the page); the
	 * command handler runs it as the soft key does.
	 */
	@Test
	public void detailPageCloseMenuClosesThePage() {
		Activity activity = Ui.start();
		// The first page is kept to check that closing the detail page returns to it.
		BaseWindow first = open(activity, "one");
		BaseWindow detail = Ui.open("<msc title=\"D\" action=\"mod:detail\"><head><title>Detail</title></head><body>two</body></msc>",
				"_blank");
		assertSame(detail, FrameManager.getCurrentFrame());
		Ui.waitDrawn(activity, () -> !InputEventManager.isEventLocked(), 10000);
		// layoutData's getCurrentPage gives the menu item the test runs as the detail page's
		// close.
		MenuItem2 close = detail.layoutData.getCurrentPage();
		// Runs the item through the command handler, the same path the soft key takes.
		CommandHandler.getInstance().selectAndRefresh(detail, close, null);
		// before: the menu's kind was 0 (go to its URL, which it has none of), so nothing happened
		assertTrue(Ui.waitDrawn(activity, () -> FrameManager.getCurrentFrame() == first, 10000));
	}

	/**
	 * A tap on a link to the server shows the loading progress over the page, and it draws its
	 * value, which rises while the server keeps the page back.
	 */
	@Test
	public void loadingProgressDrawsItsValueWhileThePageLoads() throws Exception {
		Activity activity = Ui.start();
		// Saved and restored in finally, because the server below replaces it for this test only.
		String serverUrl = AppSettings.serverUrl;
		// a server on loopback that takes the request and holds the answer back
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			AppSettings.serverUrl = "http://127.0.0.1:" + server.getLocalPort() + "/";
			Page page = open(activity, "<a id=\"go\" href=\"?action=next\">Go</a>");
			// The tap goes to the link's first child widget.
			tap(activity, (BaseWidget) ((Frame) UiManager.findElement(page, "go")).children.get(0));
			// accept waits at most 5 s and then throws SocketTimeoutException, which fails the
			// test if no request arrived.
			server.setSoTimeout(5000);
			// The accepted socket is held open without an answer until the checks end, so the page
			// keeps loading.
			try (Socket held = server.accept()) {
				// before: the progress view was switched on by setEnabled but drew only when shown
				int[] first = new int[1];
				// first[0] records the first non-zero percentage drawn; the next wait needs a
				// larger one, which shows the value rising.
				assertTrue(Ui.waitFor(() -> (first[0] = drawnPercent(activity)) > 0, 10000));
				assertTrue(Ui.waitFor(() -> drawnPercent(activity) > first[0], 10000));
				// the box lies over the screen's centre (before: at 0,0; its view took left/top, MessageBox centres it by its offsets)
				View box = (View) UiManager.getInstance().loadingDialog.contentView.getLayout();
				View screen = activity.getWindow().getDecorView();
				// The box's bounds must contain the screen's centre point.
				assertTrue(box.getLeft() + "," + box.getTop(), box.getLeft() < screen.getWidth() / 2
						&& box.getRight() > screen.getWidth() / 2 && box.getTop() < screen.getHeight() / 2 && box.getBottom() > screen.getHeight() / 2);
			}
		} finally {
			AppSettings.serverUrl = serverUrl;
		}
	}

	/** The loading progress's percentage as drawn on the screen, or 0 when none is drawn. */
	static int drawnPercent(Activity activity) {
		for (String text : Ui.draw(activity, Ui.screen())) {
			// Matches 1 to 99 only. 0, 100 and texts with a % sign never match, so a return of 0
			// means no value was drawn.
			if (text.matches("[1-9][0-9]?")) {
				return Integer.parseInt(text);
			}
		}
		return 0;
	}

	/**
	 * The menu key opens the page's menu as a grid of cards under the title bar, each card drawn
	 * with its caption; a tap on a card runs its href.
	 */
	@Test
	public void menuCardsLieInAGridAndATapRunsTheCard() {
		Activity activity = Ui.start();
		Ui.waitDrawn(activity, () -> !InputEventManager.isEventLocked(), 10000);
		BaseWindow page = Ui.open("<msc title=\"Menu\"><head><title>Menu</title></head><body>text</body><foot>"
				+ "<item caption=\"Alpha\" href=\"script:tapped='alpha'\"/><item caption=\"Beta\" href=\"script:tapped='beta'\"/>"
				+ "<item caption=\"Gamma\" href=\"script:tapped='gamma'\"/></foot></msc>", "_blank");
		// Menu key down and up through the activity, which opens the page's menu.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(Ui.waitFor(() -> PopupManager.currentPopup == page.mainList, 10000));
		// The menu's content widget is a CardGridLayout holding one card per foot item.
		CardGridLayout grid = (CardGridLayout) page.mainList.contentWidget;
		// the cards' captions are drawn (before: "noborder", and drawing them threw on a null caption style)
		List<String> texts = Ui.draw(activity, Ui.screen());
		assertTrue(texts.toString(), texts.containsAll(List.of("Alpha", "Beta", "Gamma")));
		// three cards side by side in one row on the screen (before: the menu's list layout put each
		// card across the whole grid, which ran off the screen's right edge)
		BaseWidget alpha = grid.firstChild, beta = alpha.focusNext, gamma = beta.focusNext;
		// Alpha and gamma share a top, so all three cards are in one row.
		assertEquals(alpha.getScreenY(), gamma.getScreenY());
		assertTrue(beta.getScreenX() >= alpha.getScreenX() + alpha.getHeight());
		assertTrue(gamma.getScreenX() >= beta.getScreenX() + beta.getHeight());
		// The last card's right edge, its x plus its height, must stay within the decor view's
		// width.
		assertTrue(gamma.getScreenX() + gamma.getHeight() <= activity.getWindow().getDecorView().getWidth());

		tap(activity, beta);
		// typeof gives '' until the card's script has set tapped.
		assertTrue(Ui.waitFor(() -> "beta".equals(run(page, "typeof tapped == 'undefined' ? '' : tapped")), 10000));
	}
}
