package com.calvolia.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.ui.PhotoActivity;
import com.calvolia.app.AppManager;
import com.calvolia.app2.MSCCore;
import com.calvolia.bridge.support.Pages;
import com.calvolia.net.support.StubServer;
import com.calvolia.settings.AppSettings;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.StyledElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

/** The page scripts' device and transfer objects, each called from a page the app opens. */
@RunWith(RobolectricTestRunner.class)
public class ScriptObjectsJobsTest {

	private StubServer stub;

	@After
	public void stop() {
		Pages.stop();
		if (stub != null) {
			stub.stop();
		}
	}

	/** A login as the app's login page sends it (engine command 100). */
	private static void login(String user, String password) {
		MSCCore.getInstance().processCmd(null, (byte) 100,
				new Object[] { user, password, null, new Vector<StyledElement>(), false, false, 1 });
	}

	private static String shown() {
		Pages.draw();
		return String.join("|", Pages.texts);
	}

	/** A page's waiting box shows its caption until the script closes it, or the user cancels it. */
	@Test
	public void waitingBoxShowsUntilClosedOrCancelled() {
		Pages.start();
		BaseWindow page = Pages.open("<form title='W' showStyle='none'><head><script>"
				+ "var cancelled = 0, box = showWaitingBox('Please wait');"
				+ "</script></head><body><span id='s'>page</span></body></form>");
		Pages.idle(300);
		assertTrue(shown(), shown().contains("Please wait"));
		// each line of the box drawn once
		assertEquals(shown(), 1, Pages.texts.stream().filter("Please wait"::equals).count());
		assertEquals("[object WaitingBox] Please wait", Pages.run(page, "box + ' ' + box.caption"));
		// a new caption shows at once, in place of the old one
		Pages.run(page, "box.caption = 'Almost done'");
		Pages.idle(300);
		assertEquals(shown(), 1, Pages.texts.stream().filter("Almost done"::equals).count());
		assertFalse(shown(), shown().contains("Please wait"));

		Pages.run(page, "box.close()");
		Pages.idle(300);
		assertFalse(shown(), shown().contains("Almost done"));

		// a second box, cancelled through its button
		Pages.run(page, "box = showWaitingBox('Loading'); box.oncancel = function() { cancelled++; };");
		Pages.idle(300);
		assertTrue(shown(), shown().contains("Loading"));
		// a tap on the box's Cancel button, where the screen shows it
		BaseWidget cancel = ((WaitingBox) Pages.run(page, "box")).box.dialog.cancelButton;
		float x = cancel.getScreenX() + cancel.getHeight() / 2f, y = cancel.getScreenY() + cancel.getWidth() / 2f;
		long now = SystemClock.uptimeMillis();
		View root = Pages.activity.getWindow().getDecorView();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Pages.idle(300);
		assertFalse(shown(), shown().contains("Loading"));
		assertEquals(1.0, Pages.run(page, "cancelled"));
	}

	/** A key pressed on the page reaches its key handler with the key and a KeyEvent of the modifiers. */
	@Test
	public void keyHandlerGetsTheKeyAndItsModifiers() {
		Pages.start();
		BaseWindow page = Pages.open("<form title='K' showStyle='none'><head><script>"
				+ "var keys = []; document.body.onkeydown = function(code, e) {"
				+ " keys.push(code + ':' + e.shiftkey + ':' + e.altkey + ':' + e.ctrlkey + ':' + e); return true; };"
				+ "</script></head><body><span id='s'>keys</span></body></form>");
		Pages.activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, KeyEvent.META_SHIFT_ON));
		Pages.idle(100);
		assertEquals("65:true:false:false:[object KeyEvent]", Pages.run(page, "keys.join()"));
	}

	/** The script's network.onReceiveServermsg gets the message the server answers; taken (true), it shows no box. */
	@Test
	public void networkHandlerGetsTheServerMessage() throws Exception {
		stub = new StubServer();
		Pages.start();
		BaseWindow page = Pages.open("<form title='N' showStyle='none'><head><script>"
				+ "var got = ''; network.onReceiveServermsg = function(m) { got = m; return true; };"
				+ "</script></head><body><span id='s'>n</span></body></form>");
		login("demo", "bad");
		Pages.await(page, "got != ''");
		assertEquals("Wrong user name or password", Pages.run(page, "got"));
		Pages.idle(300);
		assertFalse(shown(), shown().contains("Wrong user name or password"));
	}

	/** downloader.download and application.checkUpdate send their requests to the server. */
	@Test
	public void downloaderAndUpdateCheckReachTheServer() throws Exception {
		stub = new StubServer();
		Pages.start();
		String url = "http://127.0.0.1:" + stub.server.port() + "/files/readme.txt";
		BaseWindow page = Pages.open("<form title='D' showStyle='none'><head><script>"
				+ "var task; function go() { task = downloader.download('" + url + "', 'false');"
				+ "application.checkUpdate('MSCDEMO'); }"
				+ "</script></head><body><span id='s'>d</span></body></form>");
		// once the page is open: the download opens the file browser over it
		Pages.run(page, "go()");
		assertEquals("[object DownloadTask] " + url, Pages.run(page, "task + ' ' + task.url"));
		assertTrue(Pages.waitFor(() -> stub.last("url", url) != null && stub.last("_MSC_CMD_", "SUS") != null, 10000));
		assertEquals("viewfileremote", stub.last("url", url).get("action"));
	}

	/** A page's upload task sends its file to the server, and onStateChange follows it. */
	@Test
	public void uploadTaskSendsItsFileAndReportsItsStates() throws Exception {
		stub = new StubServer();
		Pages.start();
		login("demo", "demo123");
		assertTrue(Pages.waitFor(() -> AppManager.currentApp.loginRequest != null, 10000));
		// a file on the app's storage
		File file = new File(PlatformInfo.rootDisk, "report.txt");
		Files.write(file.toPath(), "a report".getBytes("UTF-8"));
		BaseWindow page = Pages.open("<form title='U' showStyle='none'><head><script>"
				+ "var states = []; uploader.onStateChange = function(t) { states.push(t.state); }; uploader.startUpload();"
				+ "var task = uploader.createUploadTask(); task.name = 'report';"
				+ "task.addUploadItem('report', '" + file + "'); task.start();"
				+ "</script></head><body><span id='s'>u</span></body></form>");
		Pages.await(page, "task.state == 4");
		// created, queued, then each step: state check, data, hash check, completion
		assertEquals("-3,0,1,2,3,4 8", Pages.run(page, "states.join() + ' ' + task.uploadedBytes"));
		String item = stub.last("_MSC_ACTION_", "Filecomplete").get("itemid");
		assertEquals("a report", new String(Files.readAllBytes(new File(stub.dir, "uploads/" + item).toPath()), "UTF-8"));
		// a task with nothing to send does not start, so it still takes items
		assertEquals("false true", Pages.run(page, "var empty = uploader.createUploadTask(); empty.start() + ' ' + empty.addDataField('k', 'v')"));

		// a small file from outside the app's storage goes whole too
		File other = File.createTempFile("note", ".txt");
		other.deleteOnExit();
		Files.write(other.toPath(), "a note".getBytes("UTF-8"));
		Pages.run(page, "var other = uploader.createUploadTask(); other.addUploadItem('note', '" + other + "'); other.start();");
		Pages.await(page, "other.state == 4");
		item = stub.last("_MSC_ACTION_", "Filecomplete").get("itemid");
		assertEquals("a note", new String(Files.readAllBytes(new File(stub.dir, "uploads/" + item).toPath()), "UTF-8"));
	}

	/** Camera, recorder, SMS composer and telephone calls from a page reach their device adapters. */
	@Test
	public void deviceObjectsReachTheirAdapters() {
		Pages.start();
		BaseWindow page = Pages.open("<form title='C' showStyle='none'><head><script>"
				+ "var photo = new Camera().photograph(), rec = new Recorder().soundRecording(), phone = new CallManager();"
				+ "</script></head><body><span id='s'>c</span></body></form>");
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), camera.getComponent().getClassName());
		// the recorder's platform side answered "0": recording started
		assertEquals(0.0, Pages.run(page, "rec"));

		Pages.idle(100);
		Pages.run(page, "phone.call('10086')");
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("tel:10086", dial.getDataString());
		assertEquals(1.0, Pages.run(page, "phone.state"));

		Pages.run(page, "SMSHandler.sendSmsInSys('10086', 'hello')");
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " smsto:10086 hello", sms.getAction() + " " + sms.getDataString() + " " + sms.getStringExtra("sms_body"));
	}

	private static int redPixels() {
		Bitmap shot = Pages.draw();
		int red = 0;
		for (int y = 0; y < shot.getHeight(); y++) {
			for (int x = 0; x < shot.getWidth(); x++) {
				red += shot.getPixel(x, y) == Color.RED ? 1 : 0;
			}
		}
		return red;
	}

	/**
	 * A style sheet that a script links styles the open pages once they are updated, and the pages
	 * opened later; clearStyle and resetStyle take it off the later ones.
	 */
	@Test
	public void styleSheetLinksClearsAndResetsTheAppsStyles() throws Exception {
		Pages.start();
		// the app's files, once copied to the file system, with a style sheet among them
		assertTrue(Pages.waitFor(() -> AppManager.currentApp.mode == 2, 10000));
		Files.write(new File(AppManager.currentApp.appPath, "red.css").toPath(), "#s { background-color: #ff0000 }".getBytes("UTF-8"));
		String markup = "<form title='S' showStyle='none'><head></head><body><div id='s' style='height:40px'>styled</div></body></form>";
		BaseWindow page = Pages.open(markup);
		assertEquals(0, redPixels());
		assertEquals(false, Pages.run(page, "styleSheet.linkStyle('none.css')"));
		assertEquals(true, Pages.run(page, "styleSheet.linkStyle('red.css')"));
		Pages.run(page, "application.updateAllStyle()");
		Pages.idle(300);
		assertTrue(redPixels() > 0);
		Pages.open(markup);
		assertTrue(redPixels() > 0);

		Pages.run(page, "styleSheet.clearStyle()");
		Pages.open(markup);
		assertEquals(0, redPixels());
		Pages.run(page, "styleSheet.linkStyle('red.css'); styleSheet.resetStyle()");
		Pages.open(markup);
		assertEquals(0, redPixels());
	}

	/**
	 * SUSManager fetches an update notice and downloads the file it names; an XMLHttpRequest
	 * opened for an asynchronous POST sends its body and its own header. Each tells the script;
	 * an aborted request does not.
	 */
	@Test
	public void susManagerAndPostedXmlHttpRequestReachTheServer() throws Exception {
		stub = new StubServer();
		String host = "http://127.0.0.1:" + stub.server.port();
		stub.write("files/sus.xml", "<msc type='sus_update' state='0' updateURL='" + host + "/http.do?action=viewfileremote&amp;url=readme.txt'/>");
		Pages.start();
		BaseWindow page = Pages.open("<form title='S' showStyle='none'><head><script>"
				+ "var states = [], sus = new SUSManager(); sus.onstatechange = function() { states.push(sus.state); };"
				+ "sus.update('" + host + "/files/sus.xml');"
				+ "</script></head><body><span id='s'>s</span></body></form>");
		// 11: a newer version is named; its download ends in 22
		Pages.await(page, "sus.state == 11");
		Pages.run(page, "sus.download()");
		Pages.await(page, "states[states.length - 1] == 22");
		assertEquals("10,11,22 txt", Pages.run(page, "states[0] + ',' + states[1] + ',' + sus.state + ' ' + sus.checkType()"));
		assertEquals("A small file served by the MSC stub server for downloads.\n",
				new String(Files.readAllBytes(new File(AppSettings.downloadPath, "readme.txt").toPath()), "UTF-8"));

		Pages.run(page, "var ready = [], got = '', x = new XMLHttpRequest();"
				+ "x.onreadystatechange = function() { ready.push(x.readyState); if (x.readyState == 4) got = x.status + ':' + x.responseText; };"
				+ "x.open('POST', '" + host + "/http.do', true); x.setRequestHeader('Cookie', 'MSCSESSION=xhr');"
				+ "x.send('action=viewfileremote&url=readme.txt');");
		Pages.await(page, "got != ''");
		assertEquals("1 200:A small file served by the MSC stub server for downloads.\n", Pages.run(page, "ready[0] + ' ' + got"));
		assertEquals("viewfileremote readme.txt", stub.last("cookie", "MSCSESSION=xhr").get("action") + " " + stub.last("cookie", "MSCSESSION=xhr").get("url"));

		// a request aborted once sent tells its handler nothing after open's 1; the next one in the queue runs
		Pages.run(page, "var aborted = [], y = new XMLHttpRequest(); y.onreadystatechange = function() { aborted.push(y.readyState); };"
				+ "y.open('GET', '" + host + "/files/readme.txt'); y.send(null); y.abort();"
				+ "got = ''; x.open('GET', '" + host + "/files/readme.txt'); x.send(null);");
		Pages.await(page, "got != ''");
		assertEquals("0 1", Pages.run(page, "y.readyState + ' ' + aborted.join()"));
	}

	/** A download that the script cancels as it starts leaves no partial file behind. */
	@Test
	public void susManagerCancelDeletesTheStartedDownload() throws Exception {
		stub = new StubServer();
		stub.write("files/part.txt", "part of an update");
		Pages.start();
		BaseWindow page = Pages.open("<form title='S' showStyle='none'><head><script>"
				+ "var sus = new SUSManager(); sus.onstatechange = function() { if (sus.state == 21) sus.cancel(); };"
				+ "sus.download('http://127.0.0.1:" + stub.server.port() + "/http.do?action=viewfileremote&amp;url=part.txt');"
				+ "</script></head><body><span id='s'>s</span></body></form>");
		Pages.await(page, "sus.state == 99");
		File part = new File(AppSettings.downloadPath, "part.txt");
		assertTrue(Pages.waitFor(() -> !part.exists(), 10000));
	}
}
