package com.calvolia.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.ui.androidLayout.PdrViewLayout;
import com.calvolia.adapter.ui.androidLayout.WebAppManager;
import com.calvolia.app.AppManager;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.download.DownloadPage;
import com.calvolia.screens.support.App;
import com.calvolia.widget.AttachmentPage;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.Container2;
import com.calvolia.widget.FavoritePage;
import com.calvolia.widget.FileBrowser;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.InfoCenterPage;
import com.calvolia.widget.InfoPage;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.ListCell;
import com.calvolia.widget.MenuItem2;
import com.calvolia.widget.Page;
import com.calvolia.widget.Resources;
import com.calvolia.widget.StringItem;
import com.calvolia.widget.TableScreen;
import com.calvolia.widget.TableView;
import com.calvolia.widget.TextLabel;
import com.calvolia.widget.TransitionManager;
import com.calvolia.widget.TreeComboBox;
import com.calvolia.widget.TreeNode;
import com.calvolia.widget.TreePage;
import com.calvolia.widget.TreeView;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.support.Ui;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The tree, table, favourite and attachment pages open as the app opens them, show their data and take a choice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest {

	@After
	public void stop() {
		App.stop();
	}

	@Test
	public void tablePageShowsItsRowsAndTakesACell() throws Exception {
		App.start();
		App.open("<form type='table' caption='Prices'><table>\nName|Price\nApple|3\nPear|4\n</table></form>");
		TableScreen screen = App.shows(TableScreen.class);
		TableView table = (TableView) App.field(screen, "table");
		App.waitFor(() -> table.current != null, 10000);
		// the caption in the title bar, then one text line a row, "|" between cells (before: all lines in the first row)
		assertEquals("[Prices, Name, Price, Apple, 3, Pear, 4]", shown().toString());

		TextLabel apple = cells(table).get(1).get(0);
		App.tap(table.getScreenX() + apple.cellX + apple.cellWidth / 2f, table.getScreenY() + apple.cellY + apple.lineHeight / 2f);
		assertEquals("Apple", table.current.getText());
		assertTrue(apple.highlighted);
	}

	@Test
	public void tableInAFormPageShowsItsCells() throws Exception {
		App.start();
		BaseWindow page = App.open("<form title='T' showStyle='none'><body><table id='t'>\nName|Price\nApple|3\n</table><a href='x'>After</a></body></form>");
		BaseWidget table = (BaseWidget) UiManager.findElement(page, "t");
		// the table's cells, and the text after it below its rows once they are read (before: the table was dropped)
		assertTrue(App.waitFor(() -> table.getWidth() > 0 && table.focusNext.getScreenY() >= table.getScreenY() + table.getWidth(), 10000));
		assertEquals("[T, Name, Price, Apple, 3, After]", shown().toString());
	}

	@Test
	public void morePageLinksOpenOnATap() throws Exception {
		Activity activity = App.start();
		UiManager.getInstance().commandProcessor.processCmd(null, (byte) 103, null); // as the title bar's "more" does
		assertTrue(App.waitFor(() -> "/data/config/more.xml".equals(FrameManager.getCurrentFrame().location) && !TransitionManager.isDazzling(), 10000));
		BaseWindow more = FrameManager.getCurrentFrame();
		// a list cell a link (before: none was built, the page had only its title)
		for (String id : Arrays.asList("sysseting", "downloading", "serverCenter")) {
			assertTrue(id, UiManager.findElement(more, id) instanceof ListCell);
		}
		tap((BaseWidget) UiManager.findElement(more, "downloading"));
		App.shows(DownloadPage.class);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(App.waitFor(() -> FrameManager.getCurrentFrame() == more && !TransitionManager.isDazzling(), 10000));
		tap((BaseWidget) UiManager.findElement(more, "serverCenter")); // before: the page on screen stayed the More page
		App.shows(InfoCenterPage.class);
	}

	@Test
	public void treePageOpensFromAMultipleChoiceComboAndHandsTheChoiceBack() throws Exception {
		App.start();
		BaseWindow page = App.open("<form title='T' showStyle='none'><body><combotree id='c' name='c' caption='Pick' checkbox='true'>"
				+ "<treeitem caption='Fruit' value='f'><treeitem caption='Apple' value='a'/><treeitem caption='Pear' value='p'/></treeitem>"
				+ "<treeitem caption='Nuts' value='n'/></combotree></body></form>");
		TreeComboBox combo = (TreeComboBox) UiManager.findElement(page, "c");
		tap(combo);
		TreePage tree = App.shows(TreePage.class);
		assertEquals("mod:comtree.xml", tree.location);
		assertTrue(shown().containsAll(Arrays.asList("Fruit", "Apple", "Pear", "Nuts")));

		TreeNode apple = (TreeNode) ((TreeView) App.field(combo, "tree")).firstChild.focusNext;
		assertEquals("Apple", apple.getText6());
		tap(apple);
		assertTrue(apple.isSelected());
		tree.componentClick(tree.layoutData.pageArray[0], 0, 0, 0); // the page's OK (before: it did nothing)
		assertEquals("a", combo.getValue());
		assertTrue("back on the page", App.waitFor(() -> FrameManager.getCurrentFrame() == page, 10000));
	}

	@Test
	public void treePageBackButtonAndTablePageBackKeyGoBack() throws Exception {
		Activity activity = App.start();
		BaseWindow page = App.open("<form title='T' showStyle='none'><body><combotree id='c' name='c' caption='Pick' checkbox='true'>"
				+ "<treeitem caption='Apple' value='a'/><treeitem caption='Pear' value='p'/></combotree></body></form>");
		TreeComboBox combo = (TreeComboBox) UiManager.findElement(page, "c");
		tap(combo);
		TreePage tree = App.shows(TreePage.class);
		// the title bar's left button is the page's back (before: it did nothing)
		App.tap(tree.buttonBar.getScreenX() + 10, tree.buttonBar.getScreenY() + 10);
		assertTrue("back on the page", App.waitFor(() -> FrameManager.getCurrentFrame() == page && !com.calvolia.widget.TransitionManager.isDazzling(), 10000));
		assertEquals("", combo.getValue());

		UiManager.openFrame(App.frame("<form type='table' caption='Prices'><table>\nName|Price\nApple|3\n</table></form>"), "_blank");
		App.shows(TableScreen.class);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue("back from the table (before: it stayed)", App.waitFor(() -> FrameManager.getCurrentFrame() == page, 10000));
	}

	@Test
	public void attachmentsAddAFilePickedInTheBrowser() throws Exception {
		Activity activity = App.start();
		BaseWindow page = App.open("<form title='A' showStyle='none'><body><fileset id='f' name='f' showselect='false'/></body></form>");
		AttachmentPage files = (AttachmentPage) UiManager.findElement(page, "f");
		// "add attachment", "0 attached" (before: the fileset failed to build and the page had none)
		assertEquals(Arrays.asList("A", LanguageManager.addLabel, LanguageManager.addedLabel, "0", LanguageManager.attachmentLabel), shown());
		File file = new File(PlatformInfo.rootDisk, "notes.txt");
		Files.write(file.toPath(), "hello".getBytes());

		tap((BaseWidget) App.field(files, "recordButton")); // "add attachment": with only files offered, the browser opens
		FileBrowser browser = App.shows(FileBrowser.class);
		FileBrowserTest.tap(browser, FileBrowserTest.item(browser, "notes.txt"));
		browser.componentClick(new MenuItem2(LanguageManager.okButton), 0, 0, 0);
		assertTrue("back on the page", App.waitFor(() -> FrameManager.getCurrentFrame() == page && !com.calvolia.widget.TransitionManager.isDazzling(), 10000));
		Vector<?> value = (Vector<?>) files.getValue();
		assertEquals(1, value.size());
		assertEquals("[notes.txt, " + file.getPath() + ", true]", Arrays.toString((String[]) value.get(0)));
		assertTrue(shown().containsAll(Arrays.asList("1", "1KB"))); // one attached, its size
		assertTrue(shown().contains("notes.txt")); // its name (before: the name's label was left out of the cell's layout)
		StringItem name = ((AttachmentPage.AttachmentItem) ((Container2) App.field(files, "scrollArea")).firstChild).textLabel;
		Bitmap bitmap = Ui.screen();
		Ui.draw(activity, bitmap);
		int dark = 0; // the name's text pixels in the lower half of its row (before: drawn white, and cut to a 10 px box)
		for (int x = name.getScreenX(); x < name.getScreenX() + name.getHeight(); x++) {
			for (int y = name.getScreenY() + name.getWidth() / 2; y < name.getScreenY() + name.getWidth(); y++) {
				if ((bitmap.getPixel(x, y) & 0xff) < 0x80) dark++;
			}
		}
		assertTrue(dark > 0);
	}

	@Test
	public void fileItemsShowTheirCaptionsOpenTheirMenuAndGoOnDelete() throws Exception {
		App.start();
		BaseWindow page = App.open("<form title='A' showStyle='none'><body><span>Files</span><fileset id='f' name='f'>"
				+ "<fileitem caption='Report.pdf' name='report' href='report.pdf' filetype='pdf' size='1200'/>"
				+ "<fileitem caption='Notes.txt' name='notes' href='notes.txt' size='300'/></fileset><span id='e'>end</span></body></form>");
		AttachmentPage files = (AttachmentPage) UiManager.findElement(page, "f");
		BaseWidget end = (BaseWidget) UiManager.findElement(page, "e");
		// both items with their captions and type icons, "2 attached" (before: the fileset was dropped on a NullPointerException)
		assertTrue(shown().containsAll(Arrays.asList(LanguageManager.addedLabel, "2", "Report.pdf", "Notes.txt", "end")));
		AttachmentPage.AttachmentItem report = (AttachmentPage.AttachmentItem) files.scrollArea.firstChild;
		assertSame(Resources.getPdfImage(), report.getItem().getIcon());
		assertSame(Resources.getTxtImage(), ((AttachmentPage.AttachmentItem) report.focusNext).getItem().getIcon());
		int endY = end.getScreenY();

		tap(report); // its menu: a local file is previewed or deleted
		assertTrue(shown().containsAll(Arrays.asList(LanguageManager.previewButton, LanguageManager.deleteFileLabel)));
		tap(files.actionBar.popup.contentWidget.lastChild);
		tap(files.actionBar.menu.okButton);
		// 删除: the item goes, the count and the text below follow (before: "2", and "end" below a gap)
		assertTrue(App.waitFor(() -> !shown().contains("Report.pdf"), 10000));
		assertTrue(shown().containsAll(Arrays.asList("1", "Notes.txt")) && !shown().contains("2"));
		assertTrue(end.getScreenY() < endY);
	}

	@Test
	public void favouritePageShowsItsWebViewAndItsLinksRunThePageScript() throws Exception {
		Activity activity = App.start();
		App.open("<form type='webview' title='F'><head><script>var picked = null;</script></head>"
				+ "<body><webview url='http://127.0.0.1/fav.html'/></body></form>");
		FavoritePage fav = App.shows(FavoritePage.class);
		WebView web = (WebView) Ui.views(activity.getWindow().getDecorView()).stream().filter(v -> v instanceof WebView).findFirst().get();
		// the page loads after a short delay (before: a mangled local path under the app's temp folder)
		App.waitFor(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null, 10000);
		assertEquals("http://127.0.0.1/fav.html", Shadows.shadowOf(web).getLastLoadedUrl());

		// a link to msc:// in the web page runs its script in the page
		assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "msc://picked='apple'"));
		assertTrue(App.waitFor(() -> "apple".equals(fav.evalScript("picked")), 10000));
		// one in a page of another site it led to runs nothing; back on its own site, they run again
		web.loadUrl("http://127.0.0.2/elsewhere.html");
		assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "msc://picked='pear'"));
		web.loadUrl("http://127.0.0.1/more.html");
		assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "msc://picked+=' and kiwi'"));
		assertTrue(App.waitFor(() -> fav.evalScript("picked").endsWith("kiwi"), 10000));
		assertEquals("apple and kiwi", fav.evalScript("picked"));
	}

	@Test
	public void infoPageOpensItsWebPageOnceLoadedAndBackGoesBackInIt() throws Exception {
		// the app ends its process when it ends (onDestroy2); the web runtime of an earlier start in this JVM goes with it
		if (WebAppManager.getInstance() != null) {
			WebAppManager.getInstance().disposeWithoutStop();
		}
		Activity activity = App.start();
		BaseWindow page = App.open("<form title='I' showStyle='none'><body><a href='www/index.html'>Web</a></body></form>");
		assertTrue(App.waitFor(() -> AppManager.currentApp.mode == 2, 10000)); // the app was copied to storage
		tap(((Page) page).getFrame().firstChild); // a page url opens in the web runtime, in an InfoPage
		assertTrue(App.waitFor(() -> infoWeb() != null, 10000));
		WebView web = infoWeb();
		String url = Shadows.shadowOf(web).getLastLoadedUrl();
		// the page the link names, in the app's copied folder (before: file:///android_asset/apps/MSCDEMO0/www/www/index.html)
		assertEquals("file://" + Config.appsPath + "MSCDEMO/www/index.html", url);
		assertTrue(new File(url.substring(7)).isFile());
		// the page shows once its web page has loaded (before: never, in the default webview mode)
		Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, url);
		InfoPage info = App.shows(InfoPage.class);
		assertTrue(Ui.views(activity.getWindow().getDecorView()).contains(web) && web.isShown());

		// a script evaluated on the main thread, which its reply needs, starts and returns (before: the thread waited
		// for that reply for ever; the guard ends the wait after 10 s)
		Thread main = Thread.currentThread();
		boolean[] hung = {false};
		Thread guard = new Thread(() -> { try { Thread.sleep(10000); hung[0] = true; main.interrupt(); } catch (InterruptedException e) { } });
		guard.start();
		assertEquals(null, WebAppManager.getInstance().evalJsSync("document.title"));
		guard.interrupt();
		guard.join();
		assertTrue("main thread waited for the reply", !hung[0]);
		assertEquals("document.title", Shadows.shadowOf(web).getLastEvaluatedJavascript());

		// after a link followed in the web page, Back goes back in it and the info page stays
		Shadows.shadowOf(web).pushEntryToHistory(url);
		Shadows.shadowOf(web).pushEntryToHistory(url.replace("index.html", "next.html"));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		App.idle(300);
		assertEquals(1, Shadows.shadowOf(web).getGoBackInvocations());
		assertSame(info, FrameManager.getCurrentFrame());
	}

	@Test
	public void webAppPageAsksTheAppThroughItsBridgeAndBackLeavesIt() throws Exception {
		if (WebAppManager.getInstance() != null) { // as above: an earlier start's web runtime ended with its process
			WebAppManager.getInstance().disposeWithoutStop();
		}
		Activity activity = App.start();
		BaseWindow first = FrameManager.getCurrentFrame();
		BaseWindow page = App.frame("<form title='L'><body><a href='www/index.html'>Web</a></body></form>");
		UiManager.openFrame(page, "_blank"); // over the first page
		App.waitFor(() -> !TransitionManager.isDazzling(), 10000);
		tap(((Page) page).getFrame().firstChild);
		assertTrue(App.waitFor(() -> infoWeb() != null, 10000));
		WebView web = infoWeb();
		Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, Shadows.shadowOf(web).getLastLoadedUrl());
		App.shows(InfoPage.class);
		assertTrue(Shadows.shadowOf(web).getLastEvaluatedJavascript().contains("window.MSC = {")); // expandJs.properties

		// the page asks the app for its name (MSC.dhs: WebViewMode_FeatureImpl runs it in the app's script) and
		// makes it its title (the UI Navigator), which it reads back
		Object bridge = Shadows.shadowOf(web).getJavascriptInterface("__dcloud");
		Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class);
		String name = (String) exec.invoke(bridge, "MSC", "dhs", "[[\"\",\"msc.getAppProperty\",\"MSCDEMO\",\"appname\"]]");
		assertEquals("\"MSC Demo\"", name); // before: null (the info page's window was taken for a Page's)
		exec.invoke(bridge, "UI", "createView", "[\"Navigator\",\"nav\",{}]");
		exec.invoke(bridge, "UI", "execView", "[\"nav\",\"setTitleText\",[" + name + "]]");
		exec.invoke(bridge, "UI", "execView", "[\"nav\",\"setRight\",[[{\"icon\":\"back.png\"},{\"icon\":\"back.png\"}]]]");
		exec.invoke(bridge, "UI", "appendView", "[\"nav\"]");
		assertEquals(name, exec.invoke(bridge, "UI", "execView", "[\"nav\",\"getTitle\",[]]"));

		App.waitFor(() -> !InputEventManager.isEventLocked(), 10000);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(App.waitFor(() -> FrameManager.getCurrentFrame() == first, 10000));
	}

	/** The web runtime's page of the info page being opened, once there is one. */
	static WebView infoWeb() {
		try {
			PdrViewLayout host = (PdrViewLayout) App.field(WebAppManager.getInstance(), "host");
			return host == null || host.getWebview() == null ? null : host.getWebview().obtainWebview();
		} catch (Exception e) {
			return null;
		}
	}

	/** A tap at the middle of a widget (the engine's height runs across, its width down). */
	static void tap(BaseWidget w) {
		App.tap(w.getScreenX() + w.getHeight() / 2f, w.getScreenY() + w.getWidth() / 2f);
	}

	/** The non-blank texts drawn on the window now. */
	static List<String> shown() {
		List<String> texts = App.texts();
		texts.removeIf(String::isEmpty);
		return texts;
	}

	@SuppressWarnings("unchecked")
	static ArrayList<ArrayList<TextLabel>> cells(TableView table) throws Exception {
		return (ArrayList<ArrayList<TextLabel>>) App.field(table, "cells");
	}
}
