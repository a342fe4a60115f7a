/*
 * Runs the push path against stub servers. In the background test, MessageService polls an
 * MscStubServer whose queue folder holds two server messages; both must be stored, shown as one
 * notification and acknowledged, which the server shows by writing delivered files. Tapping the
 * notification's intent opens the launch activity and removes one stored message, and the
 * CLEAR_NOTIFICATION broadcast removes the rest. The foreground tests log in through MSCCore
 * first, then check that pushes reach the page's handlers and that a server message's dialog runs
 * its script on OK.
 */
package com.calvolia.device.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.RecordStore;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.service.PushMessage;
import com.calvolia.app.AppManager;
import com.calvolia.app2.MSCCore;
import com.calvolia.bridge.support.Pages;
import com.calvolia.device.adapters.support.Device;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.settings.AppSettings;
import com.calvolia.stubserver.MscStubServer;
import com.calvolia.net.support.StubServer;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.DialogManager;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.TextItem;
import com.calvolia.widget.TransitionManager;
import com.calvolia.widget.StyledElement;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Push in the background: the push service's long link gets two queued server messages, shown as
 * one notification and acknowledged; tapping it opens the app and takes the message tapped off
 * the list; clearing removes the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * These fields hold what each test starts, so tearDown can stop it even after a failed
	 * assertion. Each test sets only some of them, hence the null checks.
	 */
	private MscStubServer server;
	private StubServer stub;
	private ServiceController<MessageService> service;

	@After
	public void tearDown() {
		// The service is destroyed before the servers stop, so it stops polling a server that has
		// gone away.
		if (service != null) {
			service.destroy();
		}
		if (server != null) {
			server.stop();
		}
		Pages.stop();
		if (stub != null) {
			stub.stop();
		}
	}

	/**
	 * Polls every 50 ms for up to 10 seconds. Each round idles the main looper so that work posted
	 * by background threads runs, and the wait fails with "timed out" once the deadline passes.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void messageIsNotifiedAcknowledgedOpenedAndCleared() throws Exception {
		Activity activity = Device.activity();
		// the app not running: no core, no app loaded (the service takes the server from the settings)
		Device.reset(MSCCore.class, "instance");
		Device.reset(AppManager.class, "apps");
		MscAppController.inForeground = false;
		RecordStore.open(activity);
		// Both message tables are cleared so the counts asserted below start from zero.
		RecordStore.clearTable("MESSAGEINFO_MSCDEMO");
		RecordStore.clearTable("MESSAGECATALOG_MSCDEMO");
		File dir = tmp.newFolder("server");
		new File(dir, "queue").mkdirs();
		// Messages 7 and 8 each carry a catalog, a text and a script. The wait below ends only
		// when 8 has been delivered and both share one notification.
		for (String id : new String[] { "7", "8" }) {
			Files.write(new File(dir, "queue/" + id + ".xml").toPath(), ("<msc type=\"servermsg\" id=\"" + id
					+ "\" catalog=\"News\"><msg>Hello " + id + "</msg><script>go()</script></msc>").getBytes(StandardCharsets.UTF_8));
		}
		server = MscStubServer.start(dir, 0);
		AppSettings.serverUrl = server.url();
		PlatformUtil2.putPreferenceString("AutoRunApplication", "MSCDEMO");
		PlatformUtil2.putPreferenceString("iconId", "1");
		MessageService.setAppId("MSCDEMO");
		service = Robolectric.buildService(MessageService.class).create();

		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).size() == 1 && new File(dir, "delivered/8.xml").exists());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// Both queued messages are stored, although only one notification is shown.
		assertEquals(2, RecordStore.count("MESSAGEINFO_MSCDEMO"));

		// Sending the content intent acts as the tap. The activity opened must be the app's launch
		// activity, and exactly one stored message must be taken off.
		n.contentIntent.send();
		ShadowLooper.idleMainLooper();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()).getComponent(),
				opened.getComponent());
		assertEquals(1, RecordStore.count("MESSAGEINFO_MSCDEMO"));
		assertEquals(1, shadowOf(nm).size());

		// The clear broadcast must remove the notification and the stored message still left.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("CLEAR_NOTIFICATION"));
		ShadowLooper.idleMainLooper();
		assertEquals(0, shadowOf(nm).size());
		assertEquals(0, RecordStore.count("MESSAGEINFO_MSCDEMO"));
	}

	/** A server message pushed to the app in the foreground shows its text and reaches network.onReceiveServermsg. */
	@Test
	public void pushedServerMessageShowsItsTextAndReachesTheNetworkHandler() throws Exception {
		stub = new StubServer();
		// The handler returns false, and the text is still expected to show on screen.
		BaseWindow page = loggedInPage("var got = ''; network.onReceiveServermsg = function(m) { got = m; return false; };");
		stub.write("queue/5.xml", "<msc type=\"servermsg\" id=\"5\"><msg show=\"true\">Meeting at noon</msg></msc>");
		service = Robolectric.buildService(MessageService.class).create();
		Pages.await(page, "got == 'Meeting at noon'");
		assertTrue(Pages.waitFor(() -> Pages.texts.contains("Meeting at noon"), 10000));
	}

	/**
	 * The app in the foreground: a push reaches the page's APS.addPushListener handler as a
	 * PushMessage whose execute runs its script; a server message's script runs in a ServerMsgObject.
	 */
	@Test
	public void pushAndServerMessageReachTheirScripts() throws Exception {
		stub = new StubServer();
		// no message left from a tapped notification, which the first listener would get
		PushMessage.removeMessage();
		BaseWindow page = loggedInPage("var got = ''; APS.addPushListener(function(m) { got = m + ' ' + m.execute(); });");
		// The message has show="false", and its script evaluates to 'ran 9'. The listener receives
		// a PushMessage whose string form is "[Object PushMessage]", and whose execute returns
		// that script's value.
		stub.write("queue/9.xml", "<msc type=\"servermsg\" id=\"9\"><msg show=\"false\">Hi</msg><script>'ran ' + 9</script></msc>");
		service = Robolectric.buildService(MessageService.class).create();
		Pages.await(page, "got != ''");
		assertEquals("[Object PushMessage] ran 9", Pages.run(page, "got"));

		// a server message answering a request: its box's OK (eventCode 3) runs its script,
		// which reads eventCode, application and msc of its ServerMsgObject
		stub.write("pages/note.xml", "<msc type=\"servermsg\" id=\"n\"><msg>Note</msg>"
				+ "<script>application.note = [eventCode, application.appid, msc].join(' ')</script></msc>");
		// The request is built for the current app, which loggedInPage made ready, and then handed
		// to MSCCore like a page link.
		HttpRequest request = CommandFactory.create(AppManager.currentApp.appId);
		request.setUrl("?action=note");
		MSCCore.getInstance().processHref(request);
		assertTrue(Pages.waitFor(() -> Pages.texts.contains("Note"), 10000));
		TextItem ok = DialogManager.currentDialog.okButton;
		View view = (View) DialogManager.currentDialog.getLayout();
		float x = ok.getScreenX() + ok.getHeight() / 2f, y = ok.getScreenY() + ok.getWidth() / 2f;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make the tap on the dialog's OK button.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Pages.await(page, "application.note != null");
		// The expected string is the eventCode 3 for OK, then the app id, then the msc object's
		// string form.
		assertEquals("3 MSCDEMO [object MSC]", Pages.run(page, "application.note"));
	}

	/** The app started and logged in as demo, on the home page the login leads on to, with a page of the script over it. */
	private static BaseWindow loggedInPage(String script) {
		Pages.start();
		// Command 100 carries the demo login. Its answer loads the app and leads on to home.xml.
		MSCCore.getInstance().processCmd(null, (byte) 100,
				new Object[] { "demo", "demo123", null, new Vector<StyledElement>(), false, false, 1 });
		// the login's answer leads on to the home page, whose switch (ending on a thread of its own)
		// the page opened below must not race
		assertTrue(Pages.waitFor(() -> AppManager.currentApp.isReady()
				&& "home.xml".equals(FrameManager.getCurrentFrame().location) && !TransitionManager.isDazzling(), 10000));
		// The script goes into the page's head, so it runs as the page opens, before any push
		// arrives.
		return Pages.open("<form title='P' showStyle='none'><head><script>" + script
				+ "</script></head><body><span id='s'>p</span></body></form>");
	}
}
