/*
 * Opens the file browser on a temporary folder and steers it as a user would. Rows are found by
 * their text, tapped by focusing them and sending the list's event to the page, and OK arrives as
 * a menu click. The callback receives an array of NavItem, checked for the single picked file.
 * names renders the list as one string, the parent row shown as .., so each step is checked in one
 * comparison.
 */
package com.calvolia.screens;

import static org.junit.Assert.assertEquals;

import com.calvolia.device.LanguageManager;
import com.calvolia.screens.support.App;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.FileBrowser;
import com.calvolia.widget.MenuItem2;
import com.calvolia.widget.NavItem;
import com.calvolia.widget.UiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** mod:filebrowser.xml lists a folder, goes in and up again, and hands the picked file back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileBrowserTest {

	@After
	public void stop() {
		App.stop();
	}

	@Test
	public void listGoInAndUpPickAndHandBack() throws Exception {
		App.start();
		// docs holds one file and top.txt sits beside it, so the first listing is the parent row,
		// then the folder, then the file.
		File root = Files.createTempDirectory("screens-files").toFile();
		new File(root, "docs").mkdirs();
		Files.write(new File(root, "docs/inner.txt").toPath(), "x".getBytes());
		Files.write(new File(root, "top.txt").toPath(), "x".getBytes());
		final Object[] picked = new Object[1];
		// Mode 2 here, against 1 in the next test; the path ends in / as browser.currentPath keeps
		// it.
		UiManager.getInstance().openBrowser(v -> picked[0] = v, (byte) 2, null, false, true, null, root.getPath() + "/", false);
		FileBrowser browser = App.shows(FileBrowser.class);
		assertEquals("mod:filebrowser.xml", browser.location);
		assertEquals(root.getPath() + "/", browser.currentPath);
		assertEquals("..|docs|top.txt", names(browser));

		tap(browser, item(browser, "docs"));
		assertEquals(root.getPath() + "/docs/", browser.currentPath);
		assertEquals("..|inner.txt", names(browser));
		tap(browser, item(browser, ".."));
		assertEquals(root.getPath() + "/", browser.currentPath);

		tap(browser, item(browser, "top.txt"));
		// OK reaches the page as a componentClick of a MenuItem2 labelled with okButton, after
		// top.txt was tapped.
		browser.componentClick(new MenuItem2(LanguageManager.okButton), 0, 0, 0);
		NavItem[] files = (NavItem[]) picked[0];
		assertEquals(1, files.length);
		assertEquals(root.getPath() + "/top.txt", files[0].getPath());
	}

	/** In the browser's default mode, one file picked, OK hands that file back too. */
	@Test
	public void okHandsBackTheOneFilePickedInTheDefaultMode() throws Exception {
		App.start();
		File root = Files.createTempDirectory("screens-files").toFile();
		Files.write(new File(root, "top.txt").toPath(), "x".getBytes());
		final Object[] picked = new Object[1];
		UiManager.getInstance().openBrowser(v -> picked[0] = v, (byte) 1, null, false, true, null, root.getPath() + "/", false);
		FileBrowser browser = App.shows(FileBrowser.class);

		tap(browser, item(browser, "top.txt"));
		browser.componentClick(new MenuItem2(LanguageManager.okButton), 0, 0, 0);
		NavItem[] files = (NavItem[]) picked[0];
		assertEquals(1, files.length);
		assertEquals(root.getPath() + "/top.txt", files[0].getPath());
	}

	/** A tap on a row: it takes the focus and the list reports it to the page. */
	public static void tap(FileBrowser browser, NavItem row) {
		// Only the tapped row keeps the focus; every other row in the list loses it.
		for (BaseWidget w = browser.fileList.firstChild; w != null; w = w.focusNext) {
			((NavItem) w).setFocused(w == row);
		}
		// The list's event names the row with a y of its height minus one; App.idle(100) then
		// gives the page time to act on it.
		browser.onComponentEvent(browser.fileList, row, row.getHeight() - 1, 1, 12);
		App.idle(100);
	}

	public static NavItem item(FileBrowser browser, String name) {
		for (BaseWidget w = browser.fileList.firstChild; w != null; w = w.focusNext) {
			NavItem row = (NavItem) w;
			// A row matches by its text2, or, for .., by level -1, which marks the parent row.
			if (name.equals(row.getText2()) || "..".equals(name) && row.getLevel() == -1) {
				return row;
			}
		}
		// Fails with the whole listing, which shows what was there instead.
		throw new AssertionError("no row " + name + " in " + names(browser));
	}

	static String names(FileBrowser browser) {
		StringBuilder sb = new StringBuilder();
		for (BaseWidget w = browser.fileList.firstChild; w != null; w = w.focusNext) {
			NavItem row = (NavItem) w;
			// Rows joined with |, the level -1 row written as .., giving for example
			// ..|docs|top.txt.
			sb.append(sb.length() > 0 ? "|" : "").append(row.getLevel() == -1 ? ".." : row.getText2());
		}
		return sb.toString();
	}
}
