package com.calvolia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvolia.app.AppManager;
import com.calvolia.app.MscVerifier;
import com.calvolia.app2.MSCCore;
import com.calvolia.callback.Converter;
import com.calvolia.core.support.Launch;
import com.calvolia.core.support.Screen;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.TaskEngine;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The jobs behind the start, each begun from the started boot app. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	ActivityController<Activity> app;

	@Before
	public void start() throws Exception {
		app = Launch.start(null, null);
	}

	@After
	public void stop() {
		MscAppController.started = false;
		Launch.stop(app);
	}

	private static void waitForVerification() {
		Screen.runUntil(() -> AppManager.getCurrentPageCount() != 0, 30000);
	}

	@Test
	public void appWithoutCertificateIsRestricted() {
		waitForVerification();
		assertEquals("no msc.dat without enhancecheck: not certified", 2, AppManager.getCurrentPageCount());
		assertEquals("[restrict]", AppManager.getInstance().getAppProperty("MSCDEMO", "appstate"));
		assertFalse(MSCCore.isVerified());
		// a restricted app may not send messages
		MSCCore.getInstance().processHref("sms:10086?hello");
		Screen.runUntil(() -> false, 500);
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void invalidAppQuitsAtThePeriodicCheck() {
		waitForVerification();
		MscVerifier verifier = AppManager.currentApp.verifier;
		MscAppController.started = true; // enhancecheck: a missing certificate makes the app invalid
		verifier.startVerify(false);
		assertEquals(1, AppManager.getCurrentPageCount());
		assertTrue("the periodic check stays scheduled", TaskEngine.getInstance().hasTask(verifier));
		for (long i = 0; i < MscVerifier.shortCheckPeriod && !app.get().isFinishing(); i++) {
			verifier.excute();
		}
		assertTrue(app.get().isFinishing());
	}

	@Test
	public void systemAndDisplaySettingsAreSavedAndReadBack() {
		AppSettings.activeUrl = "http://127.0.0.1:8123/app";
		AppSettings.saveSystemSettings(false);
		AppSettings.serverUrl = null;
		AppSettings.loadDownloadSettings();
		assertEquals("http://127.0.0.1:8123/app/http.do", AppSettings.serverUrl);

		AppSettings.sourceId = "English";
		AppSettings.saveSourceSettings(true);
		AppSettings.sourceUrl = null;
		AppManager.applyLanguage();
		assertEquals("English", AppSettings.sourceUrl);
		assertEquals("Apps", LanguageManager.appTitle);
	}

	@Test
	public void packageIsInstalledAndUninstalled() throws IOException {
		File mscp = new File(RuntimeEnvironment.getApplication().getCacheDir(), "NEWAPP.mscp");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(mscp))) {
			entry(out, "global.xml", "<msc appid=\"NEWAPP\" appver=\"2.0\" appname=\"New\"><home href=\"home.xml\"/></msc>");
			entry(out, "home.xml", "<form title=\"New\"><body><span>new</span></body></form>");
		}
		final String[] result = new String[1];
		assertTrue(AppManager.getInstance().installFile(new Converter() {
			public Object convert(Object code) {
				result[0] = (String) code;
				return null;
			}
		}, mscp.getPath(), null, true));
		assertEquals("32", result[0]);
		assertTrue(java.util.Arrays.asList(AppManager.listAppIds()).contains("NEWAPP"));
		assertTrue(new File(Config.appsPath + "NEWAPP/home.xml").exists());

		assertEquals(0, MSCCore.getInstance().processCmd(null, (byte) 49, "NEWAPP"));
		assertFalse(java.util.Arrays.asList(AppManager.listAppIds()).contains("NEWAPP"));
		assertFalse(new File(Config.appsPath + "NEWAPP/").exists());
	}

	/** One entry of an mscp package: name, an empty block, then the content, with their lengths. */
	private static void entry(DataOutputStream out, String name, String content) throws IOException {
		byte[] n = name.getBytes("utf-8"), c = content.getBytes("utf-8");
		out.writeShort(n.length);
		out.write(n);
		out.writeShort(0);
		out.writeInt(c.length);
		out.write(c);
	}
}
