package com.calvolia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.app.AppManager;
import com.calvolia.app2.MSCCore;
import com.calvolia.callback.Converter;
import com.calvolia.core.support.Launch;
import com.calvolia.device.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

/** Installing packages through AppManager.installFile, from the started boot app. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {
	ActivityController<Activity> app;

	@Before
	public void start() throws Exception {
		app = Launch.start(null, null);
	}

	@After
	public void stop() {
		Launch.stop(app);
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

	@Test
	public void apkGoesToTheSystemInstallerAndCertificateToTheStore() throws Exception {
		final String[] result = new String[1];
		Converter callback = new Converter() {
			public Object convert(Object code) {
				result[0] = (String) code;
				return null;
			}
		};
		ShadowApplication shadow = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		shadow.clearNextStartedActivities();
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "other.apk");
		new FileOutputStream(apk).close();
		assertTrue(AppManager.getInstance().installFile(callback, apk.getPath(), null, true));
		assertEquals("31", result[0]);
		Intent view = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());

		// a .cer file: one of the JDK's root certificates
		KeyStore roots = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
			roots.load(in, null);
		}
		File cer = new File(RuntimeEnvironment.getApplication().getCacheDir(), "root.cer");
		try (FileOutputStream out = new FileOutputStream(cer)) {
			out.write(roots.getCertificate(roots.aliases().nextElement()).getEncoded());
		}
		assertTrue(AppManager.getInstance().installFile(callback, cer.getPath(), null, true));
		assertEquals("33", result[0]);
		assertTrue(new File(PlatformInfo.rootDisk + Config.appDir + "/root.bks").exists());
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
