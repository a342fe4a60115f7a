/*
 * Tests the start sequence through Launch. Each test starts the launcher activity and inspects the
 * frame FrameManager shows once loading ends. Each test always stops the activity in finally, so
 * the next start begins with no page switch pending. Pages are told apart by pageType: 0 for a
 * login page and 2 for the app list, as the assertion messages state. Screen.draw supplies the
 * drawn texts. shownWhole checks the widget geometry to show that a label is not clipped.
 */
package com.calvolia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvolia.app.AppManager;
import com.calvolia.core.support.Launch;
import com.calvolia.core.support.Screen;
import com.calvolia.device.LanguageManager;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.CheckGroup;
import com.calvolia.widget.Container2;
import com.calvolia.widget.DialogManager;
import com.calvolia.widget.ListItem2;
import com.calvolia.widget.MenuItem2;
import com.calvolia.widget.Page;
import com.calvolia.widget.XmlDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: the launcher opens the boot app's first page, or the app list for an unknown app.
 * Drawn with native graphics, which clip as a device does: only the page slid into sight is drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void bootAppOpensItsLoginPage() throws Exception {
		ActivityController<Activity> app = Launch.start(null, null);
		try {
			// Launch returns Object because it reaches the app's classes by name. A null page
			// means the loading page outlasted Launch's ten-second wait.
			BaseWindow page = (BaseWindow) Launch.firstPage();
			assertNotNull("the loading page is still on screen", page);
			assertEquals("MSCDEMO", AppManager.currentApp.appId);
			assertEquals("the login page", 0, page.pageType);
			assertTrue(Screen.draw(app.get(), null).contains("Sign in"));
			// its login panel's button is drawn
			assertTrue(Screen.draw(app.get(), null).contains(LanguageManager.loginButton));
			// The page body is passed both as the bounding body and as the first clipping box, so
			// the search starts at the top of the widget tree.
			XmlDocument body = ((Page) page).getFrame();
			assertTrue("the label is drawn whole within the screen (" + body.getOuterWidth() + " high)",
					shownWhole(body, body, "Sign in to MSC Demo"));
		} finally {
			Launch.stop(app);
		}
	}

	@Test
	public void unknownBootAppShowsTheAppListThatRunsAnApp() throws Exception {
		// With an unknown boot app id, no app becomes current (see the null check below) and the
		// app list is shown instead.
		ActivityController<Activity> app = Launch.start("NOSUCHAPP", null);
		try {
			BaseWindow page = (BaseWindow) Launch.firstPage();
			assertNotNull("the loading page is still on screen", page);
			assertEquals("the app list", 2, page.pageType);
			assertEquals(null, AppManager.currentApp);
			// a click on the installed app's item runs it
			ListItem2 item = null;
			// Children are walked through the focusNext chain. For each CheckGroup, its first
			// listener is taken as the list item, so the last CheckGroup found wins. The test
			// relies on at least one being present.
			for (BaseWidget c = ((com.calvolia.widget.Page) page).content.firstChild; c != null; c = c.focusNext) {
				if (c instanceof CheckGroup) {
					item = (ListItem2) ((CheckGroup) c).listeners.get(0);
				}
			}
			assertEquals("MSCDEMO", item.getHref());
			assertTrue("the app's name shows in its item", Screen.draw(app.get(), null).contains("MSC Demo"));
			// runUntil is given the activity so the window is drawn on every turn. That drawing
			// moves the page transition on until pageType leaves 2, waiting at most ten seconds.
			item.dispatchClick(0, 0, 0);
			Screen.runUntil(app.get(), () -> ((BaseWindow) Launch.firstPage()).pageType != 2, 10000);
			assertEquals("MSCDEMO", AppManager.currentApp.appId);
			assertEquals("the app's login page", 0, ((BaseWindow) Launch.firstPage()).pageType);
		} finally {
			Launch.stop(app);
		}
	}

	@Test
	public void appListMenuShowsTheVersionAndExits() throws Exception {
		ActivityController<Activity> app = Launch.start("NOSUCHAPP", null);
		try {
			// The app list's menu is the content widget of its mainList. Items are found there by
			// label rather than by position.
			Container2 menu = ((BaseWindow) Launch.firstPage()).mainList.contentWidget;
			menuItem(menu, LanguageManager.builderVersionMenu).dispatchClick(0, 0, 0);
			assertNotNull("the version message", DialogManager.currentDialog);
			assertTrue(Screen.draw(app.get(), null).contains(LanguageManager.quitMscText));
			// The exit item finishes the activity. Launch.stop in finally still runs the full
			// teardown.
			menuItem(menu, LanguageManager.exitMenu).dispatchClick(0, 0, 0);
			assertTrue(app.get().isFinishing());
		} finally {
			Launch.stop(app);
		}
	}

	/**
	 * Whether the widget showing text lies wholly inside the box that clips it across and inside the
	 * body's visible height (a widget's width is its vertical extent, its height the horizontal one).
	 */
	private static boolean shownWhole(XmlDocument body, Container2 box, String text) {
		// The search is depth-first. A nested container is searched first with itself as the
		// clipping box, so a label is always tested against its innermost container.
		for (BaseWidget c = box.firstChild; c != null; c = c.focusNext) {
			if (c instanceof Container2 && shownWhole(body, (Container2) c, text)) {
				return true;
			}
			// Horizontally, both the left edge and the right edge (screenX plus outerHeight) must
			// lie within the box. Vertically, only the bottom (screenY plus outerWidth) is
			// checked, and it is checked against the body rather than the box. Example: in a box
			// at x 0 with height 480, a label at x 10 with height 500 ends at 510, so it is not
			// whole.
			if (text.equals(c.toString()) && c.getScreenX() >= box.getScreenX()
					&& c.getScreenX() + c.getOuterHeight() <= box.getScreenX() + box.getOuterHeight()
					&& c.getScreenY() + c.getOuterWidth() <= body.getScreenY() + body.getOuterWidth()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every child is cast to MenuItem2, so a menu holding another widget type throws
	 * ClassCastException. A missing label ends in an AssertionError.
	 */
	private static MenuItem2 menuItem(Container2 menu, String label) {
		for (BaseWidget c = menu.firstChild; c != null; c = c.focusNext) {
			if (label.equals(((MenuItem2) c).getText2())) {
				return (MenuItem2) c;
			}
		}
		throw new AssertionError("no menu item " + label);
	}
}
