package com.calvolia.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calvolia.adapter.database.RecordStore;
import com.calvolia.app.AppManager;
import com.calvolia.app2.MSCCore;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.download.DownloadManager;
import com.calvolia.download.DownloadPage;
import com.calvolia.download.DownloadTask;
import com.calvolia.net.support.App;
import com.calvolia.net.support.StubServer;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.settings.AppSettings;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.Container2;
import com.calvolia.widget.DialogManager;
import com.calvolia.widget.FileBrowser;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.MenuItem2;
import com.calvolia.widget.SelectBox;
import com.calvolia.widget.TransitionManager;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The download jobs from the running app against the stub server on 127.0.0.1: a page's script
 * starts a download, the download page lists it while it runs and when it is done, its entry
 * dialog pauses, resumes and opens it, and a saved download goes on when the app restarts its
 * downloads. The screen is drawn with native graphics, which clip as a device does: the page
 * switched away from lies out of sight and is not drawn while the app disposes it on a thread of
 * its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadJobsTest {
	private StubServer stub;
	private App app;

	@Before
	public void start() throws Exception {
		stub = new StubServer();
		app = new App();
	}

	@After
	public void stop() {
		// the download lists are kept in the app's database, which outlasts the test
		RecordStore.dropTable(AppManager.currentApp.appId + "_down");
		RecordStore.dropTable(AppManager.currentApp.appId + "_finish");
		app.stop();
		stub.stop();
	}

	private String url(String name) {
		return stub.server.url().replace("http.do", "files/" + name);
	}

	/** Opens a server page whose script asks the app's downloader for the file. */
	private void scriptDownloads(String name) {
		try {
			stub.write("pages/getfile.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><form type=\"form\" id=\"getfile\""
					+ " title=\"Get\"><head><title>Get</title><script>downloader.download(\"" + url(name) + "\", \""
					+ name + "\");</script></head><body><span>Getting " + name + "</span></body><foot/></form>");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		HttpRequest request = CommandFactory.create(AppManager.currentApp.appId);
		request.setUrl("?action=getfile");
		MSCCore.getInstance().processHref(request);
	}

	/** The download page, shown as the app opens it (its "show download manager" command). */
	private DownloadPage page() {
		MSCCore.getInstance().processCmd(null, (byte) 15, null);
		DownloadPage page = (DownloadPage) DownloadManager.getInstance().handleCommand("getinstance", null);
		assertTrue(App.runUntil(() -> FrameManager.getCurrentFrame() == page, 10000));
		return page;
	}

	/** The entries the page's list shows now. */
	private static List<DownloadTask> entries(Container2 c, List<DownloadTask> found) {
		// the page links some of its parts only backwards (lastChild, focusPrev)
		for (BaseWidget w = c.lastChild; w != null; w = w.focusPrev) {
			if (w instanceof DownloadTask) {
				found.add(0, (DownloadTask) w);
			} else if (w instanceof Container2) {
				entries((Container2) w, found);
			}
		}
		return found;
	}

	private static List<DownloadTask> entries(DownloadPage page) {
		return entries(page, new ArrayList<DownloadTask>());
	}

	/** Taps an entry of the page's list: its dialog opens with the actions for it. */
	private static void tapEntry(DownloadPage page, DownloadTask entry) {
		holder(page, entry).focused = entry;
		entry.getListener().componentClick(entry, 0, 0, 0);
	}

	/** The list (under c) that holds the entry. */
	private static Container2 holder(Container2 c, BaseWidget entry) {
		for (BaseWidget w = c.lastChild; w != null; w = w.focusPrev) {
			Container2 h = w == entry ? c : w instanceof Container2 ? holder((Container2) w, entry) : null;
			if (h != null) {
				return h;
			}
		}
		return null;
	}

	/** Picks one of the page's two tabs (downloading, completed) from its select box. */
	private static void tapTab(DownloadPage page, String label) {
		SelectBox box = box(page);
		box.componentClick(box, 0, 0, 0);
		MenuItem2 tab = null;
		for (BaseWidget w = box.popup.getPage().firstChild; w != null; w = w.focusNext) {
			tab = label.equals(((MenuItem2) w).getText2()) ? (MenuItem2) w : tab;
		}
		tab.getListener().componentClick(tab, 0, 0, 0);
		App.tap(() -> box.menu, LanguageManager.okDialog);
	}

	private static SelectBox box(Container2 c) {
		for (BaseWidget w = c.lastChild; w != null; w = w.focusPrev) {
			SelectBox b = w instanceof SelectBox ? (SelectBox) w : w instanceof Container2 ? box((Container2) w) : null;
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Starts a script's download of a server file, kept under its offered name in the download
	 * folder, and shows the download page; the page, its entry running in the downloading tab,
	 * held by the server before its first byte.
	 */
	private DownloadPage started(String name, byte[] data) throws Exception {
		Files.write(new File(stub.dir, "files/" + name).toPath(), data);
		stub.write("hold.txt", "0");
		scriptDownloads(name);
		App.tap(() -> FrameManager.getCurrentFrame() instanceof FileBrowser && !com.calvolia.widget.TransitionManager.isDazzling()
				? FrameManager.getCurrentFrame() : null,
				LanguageManager.okButton);
		assertTrue(App.runUntil(() -> !(FrameManager.getCurrentFrame() instanceof FileBrowser)
				&& !com.calvolia.widget.TransitionManager.isDazzling(), 10000));
		DownloadPage page = page();
		assertTrue(App.runUntil(() -> entries(page).size() == 1 && entries(page).get(0).state == 1, 10000));
		return page;
	}

	/** Like started, its progress shown, held by the server after 100000 bytes until the test removes hold.txt. */
	private DownloadPage downloading(String name, byte[] data) throws Exception {
		DownloadPage page = started(name, data);
		stub.write("hold.txt", "100000");
		assertTrue(App.runUntil(() -> !entries(page).get(0).downloadedSize.isEmpty(), 10000));
		return page;
	}

	private static byte[] data(int size) {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		return data;
	}

	@Test
	public void aDownloadRunsInTheDownloadingTabEndsInTheCompletedTabOpensAndASavedOneResumesAfterARestart()
			throws Exception {
		App.loggedIn();
		byte[] data = data(200000);
		DownloadPage page = downloading("big.bin", data);
		new File(stub.dir, "hold.txt").delete();

		// done, it leaves the downloading tab, and the page stays shown
		assertTrue(App.runUntil(() -> entries(page).isEmpty(), 10000));
		assertTrue(App.runUntil(() -> !TransitionManager.isDazzling(), 10000));
		assertTrue(FrameManager.getCurrentFrame() == page);

		// another one, paused with part of its bytes in its cache file, goes on from the lists the app
		// saved when it reloads them as after a restart (command 93, sent on login), on the download
		// page that stays shown; it ends at its target
		byte[] more = data(300000);
		downloading("more.bin", more);
		File cache = new File(Config.tempPath, "more.bin");
		assertTrue(App.runUntil(() -> cache.length() > 0, 10000));
		tapEntry(page, entries(page).get(0));
		App.tap(() -> DialogManager.currentDialog, LanguageManager.stopDownload);
		MSCCore.getInstance().processCmd(null, (byte) 93, null);
		assertTrue(!app.screen().contains(LanguageManager.quitAppText)); // the reload asks nothing
		assertTrue(FrameManager.getCurrentFrame() == page);
		assertTrue(App.runUntil(() -> entries(page).size() == 1 && entries(page).get(0).state == 1, 10000));
		new File(stub.dir, "hold.txt").delete();
		File target = new File(AppSettings.downloadPath, "more.bin");
		assertTrue(App.runUntil(() -> entries(page).isEmpty() && target.length() == more.length, 10000));
		assertArrayEquals(more, Files.readAllBytes(target.toPath()));

		// both are in the completed tab, at the place the user chose
		tapTab(page, LanguageManager.optionDone);
		assertEquals(2, entries(page).size());
		assertEquals("big.bin", entries(page).get(0).getLabel());
		assertEquals(2, entries(page).get(0).state);
		assertEquals(2, entries(page).get(1).state);
		File saved = new File(AppSettings.downloadPath, "big.bin");
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));

		// its dialog opens it with the system
		tapEntry(page, entries(page).get(0));
		App.tap(() -> DialogManager.currentDialog, LanguageManager.openDownload);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(saved.getPath(), view.getData().getPath());

		// removed through its dialog, an entry leaves the list and the page stays shown
		tapEntry(page, entries(page).get(1));
		App.tap(() -> DialogManager.currentDialog, LanguageManager.deleteDownload);
		assertEquals(1, entries(page).size());
		assertTrue(App.runUntil(() -> !TransitionManager.isDazzling(), 10000));
		assertTrue(FrameManager.getCurrentFrame() == page);
	}

	@Test
	public void anEntryTappedBeforeItsFirstProgressPausesAndResumes() throws Exception {
		App.loggedIn();
		byte[] data = data(200000);
		DownloadPage page = started("big.bin", data);
		DownloadTask entry = entries(page).get(0);
		assertEquals("", entry.downloadedSize);
		// before: the tap threw NumberFormatException on the empty size and opened nothing
		tapEntry(page, entry);
		App.tap(() -> DialogManager.currentDialog, LanguageManager.stopDownload);
		assertEquals(-2, entry.state);
		// a speed the entry reports goes to its script record beside the state, which it keeps
		com.calvolia.bridge.DownloadTask record = new com.calvolia.bridge.DownloadTask();
		java.lang.reflect.Field field = DownloadTask.class.getDeclaredField("record");
		field.setAccessible(true);
		field.set(entry, record);
		entry.updateRecordState(entry.state);
		entry.setSpeed(50);
		assertEquals(-2.0, org.mozilla.javascript.ScriptableObject.getProperty(record, "state"));
		assertEquals(50.0, org.mozilla.javascript.ScriptableObject.getProperty(record, "speed"));
		new File(stub.dir, "hold.txt").delete();
		tapEntry(page, entry);
		App.tap(() -> DialogManager.currentDialog, LanguageManager.continueDownload);
		File saved = new File(AppSettings.downloadPath, "big.bin");
		assertTrue(App.runUntil(() -> entries(page).isEmpty() && saved.length() == data.length, 10000));
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void aPausedDownloadStopsAndResumesFromWhereItWasAndClearingTheListDeletesOne() throws Exception {
		App.loggedIn();
		byte[] data = data(300000);
		DownloadPage page = downloading("big.bin", data);
		DownloadTask entry = entries(page).get(0);
		File cache = new File(Config.tempPath, "big.bin");
		assertTrue(App.runUntil(() -> cache.length() > 0, 10000));

		// paused from its dialog, the transfer stops
		tapEntry(page, entry);
		App.tap(() -> DialogManager.currentDialog, LanguageManager.stopDownload);
		assertEquals(-2, entry.state);
		long paused = cache.length();
		new File(stub.dir, "hold.txt").delete();
		App.runUntil(() -> false, 1000);
		assertEquals(paused, cache.length());
		assertTrue(paused < data.length);

		// resumed from its dialog, it goes on after the bytes it has
		stub.write("hold.txt", "100000");
		tapEntry(page, entry);
		App.tap(() -> DialogManager.currentDialog, LanguageManager.continueDownload);
		assertTrue(App.runUntil(() -> cache.length() > paused, 10000));
		assertEquals(1, entry.state);
		new File(stub.dir, "hold.txt").delete();
		File saved = new File(AppSettings.downloadPath, "big.bin");
		// the entry leaves the tab before the network thread has moved the file to its target
		assertTrue(App.runUntil(() -> entries(page).isEmpty() && saved.length() == data.length, 10000));
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));

		// the page's menu clears the downloading tab: a running download is deleted and stops
		downloading("other.bin", data);
		File other = new File(Config.tempPath, "other.bin");
		assertTrue(App.runUntil(() -> other.length() > 0, 10000));
		MenuItem2 menu = page.layoutData.styleRules[0]; // the one item of its menu bar
		menu.getListener().componentClick(menu, 0, 0, 0);
		App.tap(() -> DialogManager.currentDialog, LanguageManager.okDialog);
		assertTrue(entries(page).isEmpty());
		new File(stub.dir, "hold.txt").delete();
		App.runUntil(() -> false, 1000);
		assertTrue(!other.exists() && !new File(AppSettings.downloadPath, "other.bin").exists());
	}
}
