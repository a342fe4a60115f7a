package com.calvolia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvolia.app.AppManager;
import com.calvolia.app2.MSCCore;
import com.calvolia.net.support.App;
import com.calvolia.net.support.StubServer;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.widget.StyledElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

/**
 * The network jobs, each from the running app against the stub server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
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
		stub.stop();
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
	public void explore() throws Exception {
		login("demo", "demo123");
		App.runUntil(() -> stub.last("username", "demo") != null, 20000);
		App.runUntil(() -> false, 2000);
		// update
		HttpRequest cmd = (HttpRequest) MSCCore.getInstance().download(null, null, false, true, false, new String[] { "MSCDEMO", null });
		App.runUntil(() -> stub.last("_MSC_CMD_", "SUS") != null, 15000);
		App.runUntil(() -> false, 4000);
		System.out.println("sus=" + stub.last("_MSC_CMD_", "SUS"));
		System.out.println("file=" + cmd.fileName + " state=" + cmd.getState() + " temp=" + java.util.Arrays.toString(new java.io.File(com.calvolia.device.Config.tempPath).list()));
		// push over ALT via the message service
		stub.write("queue/m1.xml", "<msc type=\"servermsg\" id=\"m1\"><msg show=\"true\">Hello from the queue</msg></msc>");
		org.robolectric.Robolectric.buildService(com.calvolia.adapter.service.MessageService.class).create();
		App.runUntil(() -> new java.io.File(stub.dir, "delivered/m1.xml").exists(), 15000);
		System.out.println("ALT delivered=" + new java.io.File(stub.dir, "delivered/m1.xml").exists() + " sent=" + new java.io.File(stub.dir, "sent/m1.xml").exists() + " alt=" + stub.last("_MSC_CMD_", "ALT") + " ack=" + stub.last("action", "pushresp"));
		// errors
		stub.write("pages/plain.xml", "this is not MSC XML");
		page("?action=plain");
		App.runUntil(() -> false, 4000);
		System.out.println("PLAIN SCREEN:\n" + app.screen());
		page("?action=missing");
		App.runUntil(() -> false, 4000);
		System.out.println("404 SCREEN:\n" + app.screen());
	}
}
