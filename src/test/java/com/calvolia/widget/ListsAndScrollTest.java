package com.calvolia.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.calvolia.adapter.ui.androidLayout.DHHorizontalScrollView;
import com.calvolia.adapter.ui.androidLayout.RefreshScrollView;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.widget.support.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Checkboxes, blocks in blocks, scrolling, paging, pull-to-refresh, push-up and marquee laid out on a
 * page (FrameManager.createFrame) and touched through the activity's window; lists, tab bars and
 * images in a page; a div placed by left and top in px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsAndScrollTest {
	@After
	public void stop() {
		Ui.stop();
	}

	static String page(String bodyAttrs, String body) {
		return "<msc title=\"T\" showStyle=\"none\"><head><title>T</title><script>var pulled = 0, pushed = 0, flips = 0;</script></head><body "
				+ bodyAttrs + ">" + body + "</body></msc>";
	}

	/** Touches are dropped while the page switcher still slides the page in. */
	static void unlocked() {
		assertTrue(Ui.waitFor(() -> {
			Ui.draw(Ui.activity(), Ui.screen());
			return !InputEventManager.isEventLocked();
		}, 10000));
	}

	static Object js(BaseWindow page, String code) {
		return ScriptBridge.executeJs(code, page.nativeView);
	}

	/**
	 * A checkbox's caption is laid out beside its box and drawn (its text style had gone where its paint belongs); a
	 * one-line text is one line item (before: an empty one was added after it), and a one-line div cut by ellipsis
	 * keeps only its first line.
	 */
	@Test
	public void checkBoxShowsItsCaption() {
		Activity activity = Ui.start();
		BaseWindow page = Ui.open(page("", "<input type=\"checkbox\" id=\"c\" name=\"agree\" caption=\"I agree\" checked=\"true\"/>"
				+ "<div id=\"s\">short</div><div id=\"e\" width=\"200\" line=\"1\" ellipsis=\"true\">aaaa bbbb cccc dddd eeee ffff gggg hhhh iiii</div>"), "_self");
		List<String> texts = Ui.draw(activity, Ui.screen());
		assertTrue(texts.toString(), texts.contains("I agree"));
		Frame box = (Frame) UiManager.findElement(page, "c");
		assertEquals(1, box.children.size());
		assertEquals(1, box.children.get(0).getLineCount());
		for (String id : new String[] { "s", "e" }) {
			Paragraph div = (Paragraph) UiManager.findElement(page, id);
			assertNull(id, div.firstChild.focusNext);
		}
	}

	/** An info row read back from its table columns or from its bytes keeps its text (before: read as its data, then lost). */
	@Test
	public void infoItemReadBackKeepsItsTextAndData() {
		Ui.start();
		InfoItem saved = new InfoItem((byte) 1);
		saved.readByte("Download finished");
		saved.setRecordData("<msg/>");
		InfoItem fromRow = new InfoItem(), fromBytes = new InfoItem();
		fromRow.fromArray(new Object[] { 7, "sort", 0, 1, saved.getText2(), saved.recordData, "" });
		fromBytes.fromArray(new Object[] { saved.joinTitle() });
		for (InfoItem read : new InfoItem[] { fromRow, fromBytes }) {
			assertEquals("Download finished", read.getText2());
			assertArrayEquals(saved.recordData, read.recordData);
		}
	}

	/**
	 * A page taller than the screen scrolls under a drag; pulled down at its top it runs onpulltorefresh, pushed up at
	 * its bottom it runs onpushtorefresh.
	 */
	@Test
	public void pageScrollsAndRefreshesAtItsEnds() {
		Activity activity = Ui.start();
		StringBuilder lines = new StringBuilder();
		for (int i = 1; i <= 40; i++) {
			lines.append("line ").append(i).append("<br/>");
		}
		Page page = (Page) Ui.open(page("pulltorefresh=\"true\" onpulltorefresh=\"pulled++\" pushtorefresh=\"true\" onpushtorefresh=\"pushed++\"",
				lines.toString()), "_self");
		RefreshScrollView view = (RefreshScrollView) page.getFrame().getLayout();
		unlocked();
		List<String> before = Ui.draw(activity, Ui.screen());
		assertTrue(before.toString(), before.contains("line 1"));

		Ui.press(activity, 150, 400, 150, 150);
		List<String> after = Ui.draw(activity, Ui.screen());
		assertTrue(view.getScrollY() > 0);
		assertFalse(after.toString(), after.contains("line 1"));

		// back at the top, a pull runs the page's refresh script
		Ui.press(activity, 150, 100, 150, 450);
		Ui.press(activity, 150, 100, 150, 450);
		assertEquals(1.0, js(page, "pulled"));

		// at the bottom, a push runs the page's push script
		int y = -1;
		for (int i = 0; i < 15 && y != view.getScrollY(); i++) {
			y = view.getScrollY();
			Ui.press(activity, 150, 450, 150, 60);
		}
		assertEquals(1.0, js(page, "pushed"));
	}

	/** Blocks inside a block are laid out side by side within it, and the outer block takes their height. */
	@Test
	public void blocksInsideABlockAreLaidOut() {
		Activity activity = Ui.start();
		Page page = (Page) Ui.open(page("", "<div id=\"n\"><div id=\"a\" bgcolor=\"#FF0000\">AAAA</div><div id=\"b\" bgcolor=\"#00FF00\">BBBB</div></div>"), "_self");
		BaseWidget n = (BaseWidget) UiManager.findElement(page, "n"), a = (BaseWidget) UiManager.findElement(page, "a"),
				b = (BaseWidget) UiManager.findElement(page, "b");
		// (getHeight() is the widget's extent across, getWidth() its extent down)
		assertTrue(b.getScreenX() >= a.getScreenX() + a.getHeight());
		assertTrue(n.getWidth() >= a.getWidth());
		Bitmap bitmap = Ui.screen();
		Ui.draw(activity, bitmap);
		assertEquals(0xFFFF0000, bitmap.getPixel(a.getScreenX() + 1, a.getScreenY() + a.getWidth() - 2));
		assertEquals(0xFF00FF00, bitmap.getPixel(b.getScreenX() + 1, b.getScreenY() + b.getWidth() - 2));
	}

	/** A block paged by its style (pageWidth) flips one page under a swipe and runs onpagechanged. */
	@Test
	public void pagedBlockFlipsAPageOnSwipe() {
		Activity activity = Ui.start();
		Page page = (Page) Ui.open(page("", "<div id=\"h\" width=\"100%\" style=\"overflow:scroll;pageWidth:100%\" onpagechanged=\"flips++\">"
				+ "<div id=\"w\" width=\"900\"><div width=\"300\" bgcolor=\"#FF0000\">page 1</div>"
				+ "<div width=\"300\" bgcolor=\"#00FF00\">page 2</div><div width=\"300\" bgcolor=\"#0000FF\">page 3</div></div></div>"), "_self");
		Paragraph h = (Paragraph) UiManager.findElement(page, "h");
		DHHorizontalScrollView view = (DHHorizontalScrollView) h.getLayout();
		assertEquals(3, h.pageTotal);
		assertEquals(h.getScreenX(), ((BaseWidget) UiManager.findElement(page, "w")).getScreenX());
		unlocked();
		int y = h.getScreenY() + h.getWidth() / 2;
		Ui.press(activity, 250, y, 50, y);
		assertTrue(Ui.waitDrawn(activity, () -> Double.valueOf(1).equals(js(page, "flips")), 10000));
		assertEquals(1, h.currentPage);
		assertEquals(h.pageStep, view.getScrollX());
	}

	/** A paged block with a pull-to-refresh header and content shorter than its view is laid out when its page opens. */
	@Test
	public void shortPagedBlockWithAPullHeaderIsLaidOut() {
		Ui.start();
		Page page = (Page) Ui.open(page("", "<div id=\"h\" width=\"100%\" height=\"200\" pulltorefresh=\"true\""
				+ " style=\"overflow:scroll;pageWidth:100%\">short</div>"), "_self");
		BaseWidget h = (BaseWidget) UiManager.findElement(page, "h");
		assertTrue(h != null && h.getWidth() > 0); // before: its layout overflowed the stack
	}

	/**
	 * A block with both a width and a height lays its blocks out across its width: the pages of a paged div's strip
	 * sit side by side (they had been laid out against the strip's height and stacked).
	 */
	@Test
	public void stripWithAHeightKeepsItsPagesSideBySide() {
		Ui.start();
		Page page = (Page) Ui.open(page("", "<div id=\"h\" width=\"100%\" style=\"overflow:scroll;pageWidth:100%\">"
				+ "<div width=\"600\" height=\"50\"><div id=\"a\" width=\"300\" bgcolor=\"#FF0000\">page 1</div>"
				+ "<div id=\"b\" width=\"300\" bgcolor=\"#00FF00\">page 2</div></div></div>"), "_self");
		BaseWidget a = (BaseWidget) UiManager.findElement(page, "a"), b = (BaseWidget) UiManager.findElement(page, "b");
		assertEquals(a.getScreenY(), b.getScreenY());
		assertEquals(a.getScreenX() + a.getHeight(), b.getScreenX());
		assertEquals(2, ((Paragraph) UiManager.findElement(page, "h")).pageTotal);
	}

	/** A div's height (attribute or style) is its height on screen, and the next block starts below it. */
	@Test
	public void divHeightIsKept() {
		Ui.start();
		Page page = (Page) Ui.open(page("", "<div id=\"a\" width=\"100%\" height=\"80\">one</div>"
				+ "<div id=\"b\" width=\"100%\" style=\"height:60px\">two</div><div id=\"c\" width=\"100%\">three</div>"), "_self");
		BaseWidget a = (BaseWidget) UiManager.findElement(page, "a"), b = (BaseWidget) UiManager.findElement(page, "b");
		assertEquals(80, a.getWidth());
		assertEquals(a.getScreenY() + 80, b.getScreenY());
		assertEquals(b.getScreenY() + 60, ((BaseWidget) UiManager.findElement(page, "c")).getScreenY());
	}

	/** A marquee's text moves across it over time. */
	@Test
	public void marqueeTextMoves() {
		Activity activity = Ui.start();
		Page page = (Page) Ui.open(page("", "<marquee id=\"m\">moving text</marquee>"), "_self");
		MarqueeWidget m = (MarqueeWidget) UiManager.findElement(page, "m");
		int x0 = firstInk(activity, m);
		assertTrue(Ui.waitFor(() -> firstInk(activity, m) != x0, 10000));
	}

	/**
	 * A list's rows and a tab bar's captions are drawn, the captions whole on their tabs, and an image of the app's
	 * folder takes its size and is drawn.
	 */
	@Test
	public void listRowsTabCaptionsAndAnImageAreDrawn() {
		Activity activity = Ui.start();
		Page page = (Page) Ui.open(page("", "<list><listcell>Row one</listcell><listcell>Row two</listcell></list>"
				+ "<tab id=\"t\"><tabitem caption=\"First\"/><tabitem caption=\"Second\"/></tab><img id=\"i\" src=\"logo.png\"/>"), "_self");
		Bitmap bitmap = Ui.screen();
		List<String> texts = Ui.draw(activity, bitmap);
		// before: none drawn
		assertTrue(texts.toString(), texts.containsAll(List.of("Row one", "Row two", "First", "Second")));
		// both captions are centred on their tabs (before: 20 px from the left, higher the wider), whole in their clips
		// and drawn in light ink on their tabs, no pixel the bar's band (before: the row's view was as wide as its tabs
		// from x 0, so First kept a sliver and Second nothing; the tabs were the band's light blue)
		TabBar bar = (TabBar) UiManager.findElement(page, "t");
		int band = bitmap.getPixel(bar.getScreenX() + 1, bar.getScreenY() + bar.getWidth() / 2);
		for (Object tab : bar.getTabs()) {
			TabBarButton t = (TabBarButton) tab;
			StringItem c = t.centerLabel;
			assertEquals(t.getHeight() - c.getHeight(), 2 * (c.getScreenX() - t.getScreenX()), 1);
			assertEquals(t.getWidth() - c.getWidth(), 2 * (c.getScreenY() - t.getScreenY()), 1);
			assertFalse("cut: " + Ui.cut, Ui.cut.contains(c.toString()));
			int ink = 0;
			for (int x = c.getScreenX(); x < c.getScreenX() + c.getHeight(); x++) {
				for (int y = c.getScreenY(); y < c.getScreenY() + c.getWidth(); y++) {
					assertNotEquals(c + " at " + x + "," + y, band, bitmap.getPixel(x, y));
					ink += (bitmap.getPixel(x, y) & 0xff) > 0x80 ? 1 : 0;
				}
			}
			assertTrue(c + " ink " + ink, ink > 20);
		}
		BaseWidget logo = (BaseWidget) UiManager.findElement(page, "i");
		assertEquals("240x120", logo.getHeight() + "x" + logo.getWidth()); // before: 0x0
		assertEquals(logo.getScreenX(), firstInk(activity, logo));
	}

	/**
	 * A row of seven tabs, more than the bar's five columns, lies on one line that scrolls: One to Five show whole, a
	 * drag across the bar from right to left brings Six and Seven in whole, and a tap on Seven where it is drawn selects it and
	 * runs its onclick.
	 */
	@Test
	public void aRowOfSevenTabsScrollsUnderADragAndATapSelectsItsLastTab() {
		Activity activity = Ui.start();
		Page page = (Page) Ui.open(page("", "<tab id=\"t\"><tabitem caption=\"One\"/><tabitem caption=\"Two\"/>"
				+ "<tabitem caption=\"Three\"/><tabitem caption=\"Four\"/><tabitem caption=\"Five\"/><tabitem caption=\"Six\"/>"
				+ "<tabitem caption=\"Seven\" onclick=\"tapped = 'Seven'\"/></tab>"), "_self");
		TabBar bar = (TabBar) UiManager.findElement(page, "t");
		TabBarButton seven = (TabBarButton) bar.getTabs().get(6);
		unlocked();
		List<String> texts = Ui.draw(activity, Ui.screen());
		// before: Six and Seven broke onto a second line below the bar, cut; a paged row's view was 24 of its 52 px
		// tall, and every caption was cut at the bottom
		assertTrue(texts.toString(), texts.containsAll(List.of("One", "Two", "Three", "Four", "Five")));
		assertTrue("cut: " + Ui.cut, Ui.cut.isEmpty());
		int y = bar.getScreenY() + bar.getWidth() / 2;
		Ui.press(activity, 280, y, 60, y);
		boolean drawn = Ui.waitFor(() -> Ui.draw(activity, Ui.screen()).containsAll(List.of("Six", "Seven")) && Ui.cut.isEmpty(), 10000);
		// before: the row had no view of its own and no drag moved it
		assertTrue("cut: " + Ui.cut, drawn);
		int x = seven.getScreenX() - ((View) bar.scrollPanel.getLayout()).getScrollX() + seven.getHeight() / 2;
		Ui.press(activity, x, y, x, y);
		// the bar moves its mark to the tapped tab for about a second before it selects it
		assertTrue(Ui.waitDrawn(activity, () -> bar.selectedTab == seven && "Seven".equals(js(page, "tapped")), 10000));
	}

	/**
	 * A tab bar lower on a page that holds a table draws its tabs at their place, and a tap on its second tab selects
	 * it.
	 */
	@Test
	public void aTabBarLowerOnAPageWithATableDrawsItsTabs() {
		Activity activity = Ui.start();
		Page page = (Page) Ui.open(page("", "<div height=\"260\">top</div><tab id=\"t\"><tabitem caption=\"First\"/>"
				+ "<tabitem caption=\"Second\"/></tab><table>\nName|Price\nKiwi|7\n</table>"), "_self");
		TabBar bar = (TabBar) UiManager.findElement(page, "t");
		TabBarButton second = (TabBarButton) bar.getTabs().get(1);
		// the table reads its rows on a thread of its own
		assertTrue(Ui.waitFor(() -> Ui.draw(activity, Ui.screen()).contains("Kiwi"), 10000));
		List<String> texts = Ui.draw(activity, Ui.screen());
		// before: the page's relayout put the row 250 px below its bar, past the page's end, and no tab was drawn
		assertTrue(texts.toString(), texts.containsAll(List.of("First", "Second")));
		assertTrue("cut: " + Ui.cut, Ui.cut.isEmpty());
		PageChainTest.tap(activity, second);
		assertTrue(Ui.waitDrawn(activity, () -> bar.selectedTab == second, 10000));
	}

	/**
	 * A script that removes the selected first tab of a (bottom) tab bar leaves its second tab selected (before: the
	 * divider after the first tab stayed in front and was taken for a tab, and the removal threw).
	 */
	@Test
	public void removingTheSelectedFirstTabSelectsTheNext() {
		Ui.start();
		Page page = (Page) Ui.open(page("", "<tab id=\"t\"><tabitem id=\"a\" caption=\"First\"/><tabitem caption=\"Second\"/></tab>"), "_self");
		TabBar bar = (TabBar) UiManager.findElement(page, "t");
		TabBarButton second = (TabBarButton) bar.getTabs().get(1);
		js(page, "document.getElementById('t').remove(document.getElementById('a'))");
		assertSame(second, bar.selectedTab);
		assertEquals(List.of(second), bar.getTabs());
	}

	/**
	 * A top tab bar (type="top") draws its captions whole, side by side inside the bar, with a grey divider between its
	 * tabs and its light bottom border, and a tap on its second tab selects it, underlines it in its preset colour and
	 * runs its onclick.
	 */
	@Test
	public void aTopTabBarDrawsItsTabsAndATapSelectsItsSecondTab() {
		Activity activity = Ui.start();
		Page page = (Page) Ui.open(page("", "<span>Top</span><tab id=\"t\" type=\"top\"><tabitem caption=\"North\"/>"
				+ "<tabitem caption=\"South\" onclick=\"tapped = 'South'\"/><tabitem caption=\"East\"/></tab><span>Bottom</span>"), "_self");
		TabBar bar = (TabBar) UiManager.findElement(page, "t");
		TabBarButton south = (TabBarButton) bar.getTabs().get(1);
		unlocked();
		Bitmap bitmap = Ui.screen();
		List<String> texts = Ui.draw(activity, bitmap);
		// before: every tab was 0 px across and nothing of the bar was drawn
		assertTrue(texts.toString(), texts.containsAll(List.of("North", "South", "East")));
		assertTrue("cut: " + Ui.cut, Ui.cut.isEmpty());
		int mid = bar.getScreenY() + bar.getWidth() / 2;
		for (int i = 0; i < 3; i++) {
			TabBarButton t = (TabBarButton) bar.getTabs().get(i);
			assertTrue(t.getScreenY() >= bar.getScreenY() && t.getScreenY() + t.getWidth() <= bar.getScreenY() + bar.getWidth());
			if (i > 0) {
				TabBarButton before = (TabBarButton) bar.getTabs().get(i - 1);
				assertEquals(before.getScreenX() + before.getHeight() + bar.tabGap, t.getScreenX());
				assertEquals(0xFFCCCCCC, bitmap.getPixel(t.getScreenX() - 1, mid));
			}
		}
		assertEquals(0xFFDBDBDB, bitmap.getPixel(bar.getScreenX() + 1, bar.getScreenY() + bar.getWidth() - 1));
		PageChainTest.tap(activity, south);
		assertTrue(Ui.waitDrawn(activity, () -> bar.selectedTab == south && "South".equals(js(page, "tapped")), 10000));
		Ui.draw(activity, bitmap);
		assertEquals(0xFF000000 | TabBar.tabColors[1], bitmap.getPixel(south.getScreenX() + 1, south.getScreenY() + south.getWidth() - 1));
	}

	/**
	 * A list cell's delete slides it out on a thread of its own: a cell whose ondelete gives false stays and the
	 * list's count with it (before: the count dropped anyway), and a cell under 25 px tall is taken out and off the
	 * count (before: its step was 0 and the thread spun on with the cell in place).
	 */
	@Test
	public void deletingAListCellKeepsTheCountInStep() throws InterruptedException {
		Ui.start();
		Page page = (Page) Ui.open(page("", "<list id=\"l\"><listcell ondelete=\"false\">Kept</listcell><listcell>Gone</listcell></list>"), "_self");
		ListPanel list = (ListPanel) UiManager.findElement(page, "l");
		ListCell kept = (ListCell) list.firstChild, gone = (ListCell) kept.focusNext;
		list.childCount = 2; // counted by its owner, as the attachment page counts its cells
		deleteAndJoin(list, kept);
		assertSame(gone, kept.focusNext);
		assertEquals(2, list.getItemCount());
		gone.setOuterWidth(20);
		deleteAndJoin(list, gone);
		assertNull(kept.focusNext);
		assertEquals(1, list.getItemCount());
	}

	/**
	 * A cell's delete started while another cell's slide thread still runs (here: still asking its ondelete) takes out
	 * its own cell, and the first thread then takes out the first cell (before: each thread slid the cell the list
	 * last marked as moving, so the first cell stayed).
	 */
	@Test
	public void deletingACellWhileAnotherSlidesTakesOutBoth() throws InterruptedException {
		Ui.start();
		Page page = (Page) Ui.open(page("", "<list id=\"l\"><listcell>B</listcell><listcell>C</listcell></list>"), "_self");
		ListPanel list = (ListPanel) UiManager.findElement(page, "l");
		ListCell b = (ListCell) list.firstChild, c = (ListCell) b.focusNext;
		CountDownLatch asked = new CountDownLatch(1), answered = new CountDownLatch(1);
		Thread[] first = new Thread[1];
		ListCell a = new ListCell(c.getWidth(), c.getHeight()) {
			@Override
			public boolean isConditionMet() { // answers once b is gone
				first[0] = Thread.currentThread();
				asked.countDown();
				try {
					return answered.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					return false;
				}
			}
		};
		list.onAttach(2, a);
		list.startMove(a);
		assertTrue(asked.await(10, TimeUnit.SECONDS));
		list.startMove(b);
		joinSlides(first[0]);
		answered.countDown();
		joinSlides(null);
		assertSame(c, list.firstChild);
		assertSame(c, list.lastChild);
	}

	/** Starts the cell's delete and joins the list's slide thread. */
	static void deleteAndJoin(ListPanel list, ListCell cell) throws InterruptedException {
		list.animateRemove(cell, true);
		joinSlides(null);
	}

	/** Joins the list's slide threads but the one given. */
	static void joinSlides(Thread but) throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t != but && t.getClass().getEnclosingClass() == ListPanel.class) {
				t.join(10000);
				assertFalse("still sliding", t.isAlive());
			}
		}
	}

	/** A div whose style gives left and top in px is taken out of the line and drawn there, on the body. */
	@Test
	public void aDivPlacedByLeftAndTopInPxIsDrawnThere() {
		Activity activity = Ui.start();
		Page page = (Page) Ui.open(page("", "<span>Top</span><div id=\"d\" style=\"left:40px;top:200px;width:100px;height:40px;"
				+ "background-color:#ff0000\"><span>Boxed</span></div><span>Bottom</span>"), "_self");
		BaseWidget d = (BaseWidget) UiManager.findElement(page, "d"), body = page.getFrame();
		// before: 38,0, left in the line between Top and Bottom (isNumber refused "40px" and "200px")
		assertEquals("40,200", (d.getScreenX() - body.getScreenX()) + "," + (d.getScreenY() - body.getScreenY()));
		assertTrue(Ui.draw(activity, Ui.screen()).contains("Boxed"));
		assertTrue(firstInk(activity, d) >= d.getScreenX());
	}

	/** The first column, from the left, where something is drawn inside the widget's box. */
	static int firstInk(Activity activity, BaseWidget w) {
		Bitmap bitmap = Ui.screen();
		Ui.draw(activity, bitmap);
		int bg = bitmap.getPixel(0, w.getScreenY() + w.getWidth() / 2);
		for (int x = w.getScreenX(); x < w.getScreenX() + w.getHeight(); x++) {
			for (int y = w.getScreenY(); y < w.getScreenY() + w.getWidth(); y++) {
				if (bitmap.getPixel(x, y) != bg) {
					return x;
				}
			}
		}
		return -1;
	}
}
