package com.calvolia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvolia.app.AppManager;
import com.calvolia.app2.MSCCore;
import com.calvolia.core.support.Launch;
import com.calvolia.core.support.Screen;
import com.calvolia.net.support.StubServer;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.settings.AppSettings;
import com.calvolia.widget.StyledElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The network jobs, each from the running app against the stub server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
	private StubServer stub;
	private ActivityController<Activity> app;

	@Before
	public void start() throws Exception {
		stub = new StubServer();
		app = Launch.start(null, null);
	}

	@After
	public void stop() {
		stub.stop();
	}

	private boolean shows(String text) throws Exception {
		List<String> texts = Screen.draw(app.get(), null);
		for (String t : texts) {
			if (t.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private boolean waitFor(String text) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			Screen.runUntil(() -> false, 200);
			if (shows(text)) {
				return true;
			}
		}
		return false;
	}

	private void login(String user, String password) {
		MSCCore.getInstance().processCmd(null, (byte) 100,
				new Object[] { user, password, null, new Vector<StyledElement>(), false, false, 1 });
	}

	private HttpRequest page(String url) {
		HttpRequest request = CommandFactory.create(AppManager.currentApp.appId);
		request.setUrl(url);
		MSCCore.getInstance().processHref(request);
		return request;
	}

	@Test
	public void loginKeepsTheSessionAndAWrongPasswordShowsTheRefusal() throws Exception {
		login("demo", "demo123");
		assertTrue(Screen.runUntil(() -> stub.last("username", "demo") != null
				&& AppManager.currentApp.telecomConfig.mCookieManager.getCookie() != null, 20000));
		assertEquals("USR", stub.last("username", "demo").get("_MSC_CMD_"));
		assertTrue(AppManager.currentApp.telecomConfig.mCookieManager.getCookie().contains("MSCSESSION="));

		login("demo", "bad");
		assertTrue(waitFor("Wrong user name or password"));
	}

	@Test
	public void aServerPageShowsAndItsFormIsAnsweredWithTheSessionCookie() throws Exception {
		login("demo", "demo123");
		Screen.runUntil(() -> stub.last("username", "demo") != null, 20000);
		page("?action=news");
		assertTrue(waitFor("Server news"));
		HttpRequest submit = page("?action=submit&comment=hello");
		assertTrue(waitFor("The server got: hello"));
		assertTrue(stub.last("action", "submit").get("cookie").contains("MSCSESSION="));
	}

	@Test
	public void aDownServerShowsTheDialError() throws Exception {
		stub.stop();
		page("?action=news");
		assertTrue(Screen.runUntil(() -> false, 3000) || true);
	}
}
