package com.calvolia.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.database.CertTrustManager;
import com.calvolia.adapter.database.HttpsSocketFactory;
import com.calvolia.adapter.database.RecordStore;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.app.AppInstance;
import com.calvolia.app.AppManager;
import com.calvolia.app2.MSCCore;
import com.calvolia.device.Config;
import com.calvolia.engine.XmlHelper;
import com.calvolia.download.DownloadManager;
import com.calvolia.download.DownloadPage;
import com.calvolia.download.DownloadTask;
import com.calvolia.device.LanguageManager;
import com.calvolia.settings.AppSettings;
import com.calvolia.net.support.App;
import com.calvolia.net.support.StubServer;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.stubserver.MscStubServer;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.Container2;
import com.calvolia.widget.DialogManager;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.LoginPanel;
import com.calvolia.widget.Page;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.support.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.X509TrustManager;

/**
 * The network jobs, each from the running app (its commands and hrefs) against the stub server on
 * 127.0.0.1. The screen is drawn with native graphics, which clip as a device does: the page
 * switched away from lies out of sight and is not drawn while the app disposes it on a thread of
 * its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkJobsTest {
	private StubServer stub;
	private App app;

	@Before
	public void start() throws Exception {
		stub = new StubServer();
		app = new App();
	}

	@After
	public void stop() {
		app.stop();
		stub.stop();
	}

	private HttpRequest open(String href) {
		HttpRequest request = CommandFactory.create(AppManager.currentApp.appId);
		request.setUrl(href);
		MSCCore.getInstance().processHref(request);
		return request;
	}

	private boolean answered(HttpRequest request) {
		return App.runUntil(() -> request.getState() == 3 || request.getState() == 2, 10000);
	}

	@Test
	public void loginKeepsTheSessionAndAWrongPasswordIsRefused() throws Exception {
		App.loggedIn();
		Map<String, String> usr = stub.last("_MSC_CMD_", "USR");
		assertEquals("demo", usr.get("username"));
		assertEquals("demo123", usr.get("password"));
		assertTrue(AppManager.currentApp.telecomConfig.mCookieManager.getCookie().contains("MSCSESSION="));

		App.login("demo", "bad");
		assertTrue(App.runUntil(() -> stub.last("password", "bad") != null, 10000));
		assertTrue(stub.last("password", "bad").get("cookie").contains("MSCSESSION="));
		assertTrue(app.shows("Wrong user name or password"));
	}

	@Test
	public void aServerPageShowsAndItsFormIsAnsweredInTheSession() throws Exception {
		App.loggedIn();
		open("?action=news");
		assertTrue(app.shows("News"));
		open("?action=submit&comment=hello");
		assertTrue(app.shows("Sent"));
		Map<String, String> submit = stub.last("action", "submit");
		assertEquals("hello", submit.get("comment"));
		assertTrue(submit.get("cookie").contains("MSCSESSION="));
	}

	@Test
	public void queuedMessagesArriveOverTheLongLinkAndThePoll() throws Exception {
		stub.write("queue/m1.xml", "<msc type=\"servermsg\" id=\"m1\"><msg show=\"false\">first</msg></msc>");
		ServiceController<MessageService> push = Robolectric.buildService(MessageService.class).create();
		try {
			assertTrue(App.runUntil(() -> new File(stub.dir, "delivered/m1.xml").exists(), 10000));

			// the long link gone (its connection cancelled, which the app and the server have seen), the poll takes over
			NetworkHttpHandler service = (NetworkHttpHandler) MessageService.getNetConnection();
			service.cancelAll();
			assertTrue(App.runUntil(() -> !service.resend.isEmpty() && Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
					.noneMatch(e -> e.getClassName().equals(MscStubServer.class.getName()) && e.getMethodName().equals("longLink")), 10000));
			stub.write("queue/m2.xml", "<msc type=\"servermsg\" id=\"m2\"><msg show=\"false\">second</msg></msc>");
			service.lopSendThread = service.new LopSendThread();
			NetworkHttpHandler.needSendLop = true;
			service.lopSendThread.excute();
			assertTrue(App.runUntil(() -> new File(stub.dir, "delivered/m2.xml").exists(), 10000));
			assertEquals("POL", stub.last("id", "m2").get("_MSC_CMD_"));
		} finally {
			push.destroy();
		}
	}

	/** The long link stays after a delivery: later messages arrive, and with the user away they are notified. */
	@Test
	public void messagesQueuedAfterTheFirstDeliveryArriveAndWithTheUserAwayAreNotified() throws Exception {
		App.loggedIn();
		ServiceController<MessageService> push = Robolectric.buildService(MessageService.class).create();
		try {
			queue("m1", "<msc type=\"servermsg\" id=\"m1\"><msg show=\"false\">first</msg></msc>");
			assertTrue(App.runUntil(() -> new File(stub.dir, "delivered/m1.xml").exists(), 10000));
			queue("m2", "<msc type=\"servermsg\" id=\"m2\"><msg show=\"false\">second</msg></msc>");
			assertTrue(App.runUntil(() -> new File(stub.dir, "delivered/m2.xml").exists(), 10000));

			app.leave();
			queue("m3", "<msc type=\"servermsg\" id=\"m3\"><msg>Left a note</msg></msc>");
			NotificationManager nm = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
			assertTrue(App.runUntil(() -> new File(stub.dir, "delivered/m3.xml").exists() && shadowOf(nm).size() == 1, 10000));
			// back in the app, its requests reach the server
			app.comeBack();
			open("?action=news");
			assertTrue(app.shows("News"));
		} finally {
			push.destroy();
		}
	}

	/** Puts a whole message into the server's queue at once, as the server may read it any time. */
	private void queue(String id, String xml) throws Exception {
		stub.write(id + ".xml", xml);
		new File(stub.dir, "queue").mkdirs();
		Files.move(new File(stub.dir, id + ".xml").toPath(), new File(stub.dir, "queue/" + id + ".xml").toPath());
	}

	@Test
	public void anUpdateIsFetchedAndInstalledWhenTheServerHasANewerVersion() throws Exception {
		HttpRequest update = (HttpRequest) MSCCore.getInstance().download(null, null, false, true, false,
				new String[] { AppManager.currentApp.appId, null });
		assertTrue(answered(update));
		Map<String, String> sus = stub.last("_MSC_CMD_", "SUS");
		assertEquals("incremental", sus.get("action"));
		assertEquals("1.0", sus.get("appver"));
		assertEquals("MSCDEMO-1.1.mscu", update.fileName);
		// the package is installed: the app says so and runs its new version
		assertTrue(app.shows(LanguageManager.installCompleteMessage));
		assertEquals("1.1", AppManager.currentApp.version);
	}

	@Test
	public void aRemoteFileIsDownloadedThroughTheServer() throws Exception {
		App.loggedIn();
		String url = stub.server.url().replace("http.do", "files/readme.txt");
		HttpRequest download = (HttpRequest) MSCCore.getInstance().download(url, null, false, false, false, null);
		assertTrue(answered(download));
		assertEquals(3, download.getState());
		assertEquals(url, stub.last("action", "viewfileremote").get("url"));
		assertEquals("readme.txt", download.fileName);
		assertArrayEquals(Files.readAllBytes(new File(stub.dir, "files/readme.txt").toPath()),
				Files.readAllBytes(new File(Config.tempPath, "readme.txt").toPath()));
	}

	/** The first download entry in the widget tree under c, focused in its list as a tap does. */
	private static DownloadTask entry(Container2 c) {
		for (int back = 0; back < 2; back++) {
			for (BaseWidget w = back == 0 ? c.firstChild : c.lastChild; w != null; w = back == 0 ? w.focusNext : w.focusPrev) {
				if (w instanceof DownloadTask) {
					c.focused = w;
					return (DownloadTask) w;
				}
				DownloadTask t = w instanceof Container2 ? entry((Container2) w) : null;
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	public void aSavedDownloadResumesAfterARestartWithARange() throws Exception {
		App.loggedIn();
		byte[] data = new byte[3000];
		new Random(4).nextBytes(data);
		Files.write(new File(stub.dir, "files/big.bin").toPath(), data);
		File cache = new File(Config.tempPath, "big.bin.part");
		File target = new File(Config.tempPath, "saved.bin");
		cache.getParentFile().mkdirs();
		Files.write(cache.toPath(), Arrays.copyOf(data, 1000));
		// the download list as the page keeps it: a paused task with 1000 bytes in its cache file
		String url = stub.server.url().replace("http.do", "files/big.bin");
		byte[] saved = ("<msc><downloaditem><state>-2</state><cachepath>" + cache + "</cachepath><sourceaction>"
				+ "?action=viewfileremote#url=" + url + "</sourceaction><filesize>3000</filesize><downsize>1000"
				+ "</downsize><filePath>" + target + "</filePath><downtype>file</downtype></downloaditem></msc>")
				.getBytes("UTF-8");
		RecordStore.insertBytes(RecordStore.openTable(AppManager.currentApp.appId + "_down", true), saved, 0,
				saved.length);

		// the app's restart of its downloads resumes the task on its download page from byte 1000
		stub.write("hold.txt", "0"); // the server holds the rest until the running task is seen
		MSCCore.getInstance().processCmd(null, (byte) 93, null);
		MSCCore.getInstance().processCmd(null, (byte) 15, null);
		DownloadPage page = (DownloadPage) DownloadManager.getInstance().handleCommand("getinstance", null);
		assertEquals(1, entry(page).state);
		new File(stub.dir, "hold.txt").delete();
		assertTrue(App.runUntil(() -> cache.length() == 3000, 10000));
		assertArrayEquals(data, Files.readAllBytes(cache.toPath()));
	}

	@Test
	public void serverErrorsAreShownAndEndTheRequest() throws Exception {
		App.loggedIn();
		HttpRequest missing = open("?action=missing");
		assertTrue(answered(missing));
		assertEquals(2, missing.getState());

		// a 500: the server cannot read dhencode 2 bodies
		HttpRequest failed = open("?action=news&dhencode=2");
		assertTrue(answered(failed));
		assertEquals(2, failed.getState());
		assertTrue(app.shows(LanguageManager.errorDial));

		// an answer that is no MSC markup
		open("?action=maintenance");
		assertTrue(app.shows(LanguageManager.xmlErrorText));

		// The retry interval setting (seconds), short so the retries are over in the test's time.
		long timeout = AppSettings.timeout;
		AppSettings.timeout = 1;
		int readTimeout = NetWork.timeout_read;
		try {
			// an answer slower than the read timeout, after its retries
			NetWork.timeout_read = 500;
			stub.write("delay.txt", "1500");
			HttpRequest slow = open("?action=news");
			assertTrue(App.runUntil(() -> slow.getState() == 10, 10000));
			assertTrue(app.shows(LanguageManager.errorReadTimeout));

			stub.stop();
			HttpRequest down = open("?action=news");
			assertTrue(answered(down));
			assertEquals(2, down.getState());
		} finally {
			AppSettings.timeout = timeout;
			NetWork.timeout_read = readTimeout;
		}
	}

	@Test
	public void aPageUploadsAFileInChunksAndResumesASavedUpload() throws Exception {
		App.loggedIn();
		byte[] data = new byte[122880];
		new Random(7).nextBytes(data);
		File source = File.createTempFile("report", ".bin");
		source.deleteOnExit();
		Files.write(source.toPath(), data);
		// a saved upload whose first 50 KB chunk the server already holds
		File uploads = new File(stub.dir, "uploads");
		uploads.mkdirs();
		Files.write(new File(uploads, "saved1.part").toPath(), Arrays.copyOf(data, 51200));
		File saved = new File(Config.appDataPath + AppManager.currentApp.appId + "/upload.xml");
		saved.getParentFile().mkdirs();
		Files.write(saved.toPath(), ("<msc><task taskId=\"1\" Name=\"saved\" state=\"-3\" fileNumber=\"1\" fileindex=\"0\">"
				+ "<file itemid=\"saved1\" state=\"-1\" Name=\"report\" FilePath=\"" + source + "\" uploadBytes=\"0\""
				+ " fileindex=\"0\" fileName=\"report.bin\" fileSize=\"122880\"/></task></msc>").getBytes("UTF-8"));

		// the page's script resumes the saved upload and starts a new one of the same file
		open("?action=upload&file=" + source);
		// the app's poller steps each upload on the task thread, half a second a step
		assertTrue(App.runUntil(() -> uploads.list((d, n) -> !n.contains(".")).length == 2, 30000));
		for (String done : uploads.list((d, n) -> !n.contains("."))) {
			assertArrayEquals(data, Files.readAllBytes(new File(uploads, done).toPath()));
		}
		assertTrue(new File(uploads, "saved1").exists());
		// the saved upload went on from the server's offset
		synchronized (stub.server.received) {
			assertTrue(stub.server.received.stream().noneMatch(m -> "saved1".equals(m.get("itemid"))
					&& "0".equals(m.get("uploadBytes"))));
		}
	}

	@Test
	public void switchingUserAsksFirstAndLogsTheOtherUserIn() throws Exception {
		App.loggedIn();
		App.login("alice", "wonder");
		assertTrue(app.shows(LanguageManager.changeUserText));
		App.tap(() -> DialogManager.currentDialog, LanguageManager.okDialog);
		assertTrue(App.runUntil(() -> stub.last("username", "alice") != null, 10000));
		assertTrue(App.runUntil(() -> AppManager.currentApp.loginRequest != null
				&& "alice".equals(AppManager.currentApp.loginRequest.getParam("username")), 10000));
		assertEquals("alice", AppSettings.username);
	}

	@Test
	public void anEncryptedLoginSendsTheCredentialsUnderTheServersKey() throws Exception {
		AppManager.currentApp.encryptLogin = true; // global.xml encryptlogin="true"
		App.loggedIn();
		Map<String, String> usr = stub.last("_MSC_CMD_", "USR");
		assertEquals("true", usr.get("encrypt"));
		assertTrue(usr.get("username").matches("[0-9A-Fa-f]{128}"));
		assertTrue(usr.get("password").matches("[0-9A-Fa-f]{128}"));
		assertTrue(AppManager.currentApp.telecomConfig.mCookieManager.getCookie().contains("MSCSESSION="));
	}

	@Test
	public void anExpiredSessionLogsInAgainAndSendsWhatWasTappedMeanwhile() throws Exception {
		App.loggedIn();
		Field connection = NetManager.class.getDeclaredField("mNetConnection");
		connection.setAccessible(true);
		NetworkHttpHandler net = ((NetworkHttp) connection.get(null)).nativeHttpNet;
		// the server forgets the session and answers slowly
		stub.write("sessions.txt", "");
		stub.write("delay.txt", "500");
		open("?action=news");
		assertTrue(App.runUntil(() -> net.waitReLogin, 10000));
		// tapped while the app logs in again: it waits for the new session
		open("?action=submit&comment=later");
		assertTrue(app.shows("The server got: later"));
		assertEquals("true", stub.last("_MSC_CMD_", "USR").get("relogin"));
		assertEquals("later", stub.last("action", "submit").get("comment"));
	}

	@Test
	public void theStartPageLogsInWithItsLoginPanel() throws Exception {
		Page page = (Page) FrameManager.getCurrentFrame();
		LoginPanel panel = (LoginPanel) page.content.listeners.stream().filter(l -> l instanceof LoginPanel).findFirst().get();
		// no user name: refused before the server is asked
		App.tap(() -> page, LanguageManager.loginButton);
		assertTrue(app.shows(LanguageManager.errorUsername));
		App.tap(() -> DialogManager.currentDialog, LanguageManager.okDialog);
		assertNull(stub.last("_MSC_CMD_", "USR"));
		panel.setCredentials("demo", "demo123", true, false);
		App.tap(() -> page, LanguageManager.loginButton);
		assertTrue(App.runUntil(() -> AppManager.currentApp.loginRequest != null, 10000));
		assertEquals("demo123", stub.last("_MSC_CMD_", "USR").get("password"));
		// the server's answer leads on to the home page
		assertTrue(app.shows("MSC Demo home"));
	}

	@Test
	public void signingOutOnTheHomePageEndsTheSessionAndReturnsToTheLoginPage() throws Exception {
		App.loggedIn();
		// on the home page, its "Sign out" runs new Login().logout()
		BaseWidget signOut = ((Page) FrameManager.getCurrentFrame()).getFrame().firstChild;
		while (!"Sign out".equals(signOut.toString())) {
			signOut = signOut.focusNext;
		}
		signOut.dispatchClick(0, 0, 0);
		// back on the login page, with the session ended: no kept login to log in again with
		assertTrue(App.runUntil(() -> FrameManager.getCurrentFrame().pageType == 0, 10000));
		assertNull(AppManager.currentApp.loginRequest);
	}

	@Test
	public void aScriptLinkReachesTheServerWithItsParametersInTheSession() throws Exception {
		App.loggedIn();
		stub.write("pages/greet.xml", "<form type=\"form\" id=\"greet\" title=\"Greet\"><head><title>Greet</title></head>"
				+ "<body><span>Hello ${who}</span></body><foot/></form>");
		// started again, the app keeps its session; its first request carries the device's details
		// (the phone model holds '|' and spaces)
		app.stop();
		app = new App();
		MSCCore.getInstance().processHref("script:location.href='?action=greet&who=Zoe'");
		assertTrue(app.shows("Hello Zoe"));
		Map<String, String> greet = stub.last("action", "greet");
		assertTrue(greet.get("cookie").contains("MSCSESSION="));
		assertEquals(PlatformInfo.getPhoneModel(), greet.get("phonemodel"));
	}

	@Test
	public void aKeptSessionOutlivesAnExpiredCookieStoredBesideIt() throws Exception {
		App.loggedIn();
		stub.write("pages/greet.xml", "<form type=\"form\" id=\"greet\" title=\"Greet\"><head><title>Greet</title></head>"
				+ "<body><span>Hello ${who}</span></body><foot/></form>");
		// the app's stored cookies: its session, and one that expired long ago
		Object cookies = RecordStore.openTable(AppManager.currentApp.appId + "_cookie", true);
		String stored = new String(RecordStore.readBytes(cookies, 1));
		RecordStore.updateValue(cookies, 1, stored + "OLD=1; Expires=Thu, 01-Jan-2015 00:00:00 GMT; Path=/@");
		// started again, twice, the app keeps its session
		for (String who : new String[] { "Zoe", "Max" }) {
			app.stop();
			app = new App();
			open("?action=greet&who=" + who);
			assertTrue(app.screen(), app.shows("Hello " + who));
			assertTrue(stub.last("who", who).get("cookie").contains("MSCSESSION="));
		}
	}

	/** A page's waitingstyle="progressID,wp,t" shows the <prograss> wp of the app's loading page while its request runs. */
	@Test
	public void aPageShowsItsOwnWaitingViewWhileItsRequestRuns() throws Exception {
		App.loggedIn();
		// the loading page built into AppManager.currentPage, as startApp builds the app's progress page
		AppManager.currentPage = FrameManager.createFrame(XmlHelper.parseXml(new ByteArrayInputStream(("<msc title=\"Loading\"><body>"
				+ "<prograss id=\"wp\" width=\"200\" height=\"80\"><span>Please wait while the server answers</span><span id=\"t\">...</span></prograss>"
				+ "</body></msc>").getBytes("UTF-8"))), null, (byte) -1, null);
		stub.write("pages/w.xml", "<form type=\"form\" id=\"w\" title=\"W\" waitingstyle=\"progressID,wp,t\"><body><span>Wait here</span></body></form>");
		open("?action=w");
		assertTrue(app.shows("Wait here"));
		// the server takes no request further while its list of received requests is held
		synchronized (stub.server.received) {
			open("?action=news");
			assertTrue(app.screen(), app.shows("Please wait while the server answers..."));
			// drawn whole, in its view centred on the screen
			Ui.draw(app.activity, Ui.screen());
			assertTrue("cut: " + Ui.cut, Ui.cut.isEmpty());
			View box = (View) ((BaseWidget) UiManager.findElement(AppManager.currentPage, "wp")).getLayout();
			View screen = app.activity.getWindow().getDecorView();
			assertEquals(box.getLeft() + "," + box.getTop(), screen.getWidth(), box.getLeft() + box.getRight(), 1);
			assertEquals(box.getLeft() + "," + box.getTop(), screen.getHeight(), box.getTop() + box.getBottom(), 1);
		}
		assertTrue(app.shows("Server news"));
		assertTrue(app.screen(), App.runUntil(() -> !app.screen().contains("Please wait"), 10000));
	}

	@Test
	public void anHttpsServerWhoseCertificateIsNotTrustedIsUsedOnceTheUserGoesOn() throws Exception {
		MscStubServer https = MscStubServer.startTls(stub.dir, 0); // self-signed certificate
		try {
			// the app started with its server setting on the https address
			app.stop();
			AppSettings.serverUrl = https.url();
			app = new App();
			App.login("demo", "demo123");
			assertTrue(app.shows(LanguageManager.serverTrustText));
			App.tap(() -> DialogManager.currentDialog, LanguageManager.continueDialog);
			assertTrue(App.runUntil(() -> AppManager.currentApp.loginRequest != null, 10000));
			assertEquals("USR", https.received.get(0).get("_MSC_CMD_"));
		} finally {
			https.stop();
		}
	}

	/** With no app running (as for the push service started at boot), a server's certificate and name are checked. */
	@Test
	public void withNoAppRunningTheServersCertificateIsCheckedAndItsName() throws Exception {
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(new File(stub.dir, "tls.p12").toPath())) {
			p12.load(in, "stubpass".toCharArray());
		}
		MscStubServer https = MscStubServer.startTls(stub.dir, 0); // self-signed certificate for 127.0.0.1
		AppInstance running = AppManager.currentApp;
		AppManager.currentApp = null;
		try {
			// the chain goes to the trust manager, not only its dates are checked
			CertTrustManager trust = new CertTrustManager(null);
			List<String> asked = new ArrayList<>();
			Field platform = CertTrustManager.class.getDeclaredField("trustManager");
			platform.setAccessible(true);
			platform.set(trust, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { X509TrustManager.class },
					(proxy, method, args) -> asked.add(method.getName()) ? null : null));
			trust.checkServerTrusted(new X509Certificate[] { (X509Certificate) p12.getCertificate("stub") }, "RSA");
			assertEquals(Arrays.asList("checkServerTrusted"), asked);
			// the certificate of 127.0.0.1 is refused for another name
			try {
				new HttpsSocketFactory().createSocket(new Socket("127.0.0.1", https.port()), "localhost", https.port(), true).close();
				throw new AssertionError("127.0.0.1's certificate was taken for localhost");
			} catch (IOException refused) {
			}
		} finally {
			AppManager.currentApp = running;
			https.stop();
		}
	}
}
