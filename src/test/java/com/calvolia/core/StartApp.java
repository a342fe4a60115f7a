/*
 * Boots the whole app against a local stub server and prints what its first screen shows. The
 * order of steps matters. The server is started first, and its URL is written into the static
 * AppSettings.serverUrl before Launch.start, so the app's first requests already reach it. Once
 * the first page is up, the looper is settled for another second. Screen.draw then records the
 * drawn texts and the picture. Nothing is asserted: the run only reports whether the loading page
 * was still showing.
 */
package com.calvolia.core;

import android.app.Activity;

import com.calvolia.core.support.Launch;
import com.calvolia.core.support.Screen;
import com.calvolia.stubserver.MscStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

/**
 * The start: the launcher activity is created the way Android does, with the intent extras
 * BootAppid and url taken from the system properties of those names; the looper runs until the
 * first page replaces the loading page; the visible text is printed and the screen is saved as
 * target/start.png. The stub server (stubs/, data in src/test/resources/stubserver) answers as the
 * app's server. Run with: mvn -B test -Dtest=StartApp [-DBootAppid=ID] [-Durl=URL]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String bootAppId = System.getProperty("BootAppid");
		String url = System.getProperty("url");
		// The app's server: the stub server on 127.0.0.1 (data: the test resource stubserver/), which
		// the app's server setting points at.
		File data = new File(StartApp.class.getResource("/stubserver/users.txt").toURI()).getParentFile();
		MscStubServer server = MscStubServer.start(data, 0);
		// The static field is set by reflection so this class does not depend on AppSettings at
		// compile time. It must be set before the launch below.
		Class.forName("com.calvolia.settings.AppSettings").getField("serverUrl").set(null, server.url());
		System.out.println("---- server " + server.url() + " (data " + data + ") ----");
		// An empty property counts as absent, so no extra is added and the app picks its own boot
		// app.
		ActivityController<Activity> controller = Launch.start(bootAppId == null || bootAppId.isEmpty() ? null : bootAppId,
				url == null || url.isEmpty() ? null : url);
		// This is recorded before the extra wait, so the "still loading" header reflects whether
		// Launch's own wait reached a first page.
		boolean shown = Launch.firstPage() != null;
		// The condition is never true, so this always idles the full second. No activity is
		// passed, so nothing is drawn while it waits.
		Screen.runUntil(() -> false, 1000);
		List<String> texts = Screen.draw(controller.get(), new File("target/start.png"));
		System.out.println("---- screen" + (shown ? "" : " (still loading)") + " ----");
		for (String text : texts) {
			System.out.println(text);
		}
		System.out.println("---- saved target/start.png ----");
	}
}
