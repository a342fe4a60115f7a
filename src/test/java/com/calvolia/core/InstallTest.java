/*
 * Installs package files the way AppManager.installFile and MSCCore commands receive them. The
 * boot app is started by Launch.start before each test and ended by Launch.stop after it. The mscp
 * and mscu packages are written into the app's cache folder by entry and mscu. They are then
 * checked on disk under Config.appsPath, through the code handed to a Result callback, and in the
 * texts that Screen.draw returns. installNewApp is the shared first step for tests that need
 * NEWAPP installed; its package file is written afresh on each call.
 */
package com.calvolia.core;

import static org.junit.Assert.assertArrayEquals;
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
import com.calvolia.core.support.Screen;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.widget.DialogManager;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.TextItem;
import com.calvolia.widget.UiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;

/**
 * Installing packages through AppManager.installFile, from the started boot app. Drawn with native
 * graphics, which clip as a device does: the page switched away from lies out of sight and is not
 * drawn while the app disposes it on a thread of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstallTest {
	/**
	 * The started activity's controller, set before each test and handed back to Launch.stop after
	 * it.
	 */
	ActivityController<Activity> app;

	/** The result code an install hands to its callback. */
	static class Result implements Converter {
		/**
		 * Null until an install calls back; one Result reused across installs keeps only the last
		 * code.
		 */
		String code;

		public Object convert(Object code) {
			// A code that is not a String fails here with a ClassCastException.
			this.code = (String) code;
			return null;
		}
	}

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
		installNewApp();
		assertTrue(java.util.Arrays.asList(AppManager.listAppIds()).contains("NEWAPP"));
		assertTrue(new File(Config.appsPath + "NEWAPP/home.xml").exists());

		// Command 49 with the app id must return 0 and take the app off both the app list and the
		// disk, its folder included.
		assertEquals(0, MSCCore.getInstance().processCmd(null, (byte) 49, "NEWAPP"));
		assertFalse(java.util.Arrays.asList(AppManager.listAppIds()).contains("NEWAPP"));
		assertFalse(new File(Config.appsPath + "NEWAPP/").exists());
	}

	/** A package from a stream that hands its bytes over a few at a time is installed whole. */
	@Test
	public void packageReadInShortPiecesIsInstalledWhole() throws IOException {
		File mscp = new File(RuntimeEnvironment.getApplication().getCacheDir(), "NEWAPP.mscp");
		String home = "<form title=\"New\"><body><span>read in short pieces</span></body></form>";
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(mscp))) {
			entry(out, "global.xml", "<msc appid=\"NEWAPP\" appver=\"2.0\" appname=\"New\"><home href=\"home.xml\"/></msc>");
			entry(out, "home.xml", home);
		}
		// Each read hands over at most three bytes, so an installer that took one read for a whole
		// field or body would store a cut file; the 71-byte home page alone needs at least 24
		// reads.
		InputStream in = new FilterInputStream(new FileInputStream(mscp)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 3));
			}
		};
		// The stream goes straight to installMscpObject, so the package file's name plays no part
		// here.
		assertTrue(AppManager.getInstance().installMscpObject(in, "NEWAPP", true, true, true, true, false));
		assertEquals(home, read(Config.appsPath + "NEWAPP/home.xml"));
	}

	@Test
	public void apkGoesToTheSystemInstallerAndCertificateToTheStore() throws Exception {
		Result callback = new Result();
		ShadowApplication shadow = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		// Cleared first, so the next started activity is the one this install starts.
		shadow.clearNextStartedActivities();
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "other.apk");
		// The file is left empty: the test checks only the callback code and the started intent's
		// action and type.
		new FileOutputStream(apk).close();
		assertTrue(AppManager.getInstance().installFile(callback, apk.getPath(), null, true));
		assertEquals("31", callback.code);
		Intent view = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());

		// a .cer file: one of the JDK's root certificates
		KeyStore roots = KeyStore.getInstance(KeyStore.getDefaultType());
		// The JDK's default keystore; loading it with a null password skips the integrity check
		// and still reads its certificates.
		try (InputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
			roots.load(in, null);
		}
		File cer = new File(RuntimeEnvironment.getApplication().getCacheDir(), "root.cer");
		try (FileOutputStream out = new FileOutputStream(cer)) {
			// The certificate under the first alias, in DER form, makes a .cer file that holds a
			// real certificate.
			out.write(roots.getCertificate(roots.aliases().nextElement()).getEncoded());
		}
		// The same callback is reused, so the assertion sees the code of this second install.
		assertTrue(AppManager.getInstance().installFile(callback, cer.getPath(), null, true));
		assertEquals("33", callback.code);
		// The certificate ends up as root.bks in the app's own folder on the storage root.
		assertTrue(new File(PlatformInfo.rootDisk + Config.appDir + "/root.bks").exists());
	}

	@Test
	public void patchIsAppliedAndAFailedPatchIsRolledBack() throws Exception {
		installNewApp();
		String dir = Config.appsPath + "NEWAPP/";
		// a patch replaces a page and adds one
		AppManager.getInstance().installFile(null, mscu("NEWAPP", "home.xml", "v2", "extra.xml", "extra").getPath(), null, true);
		assertEquals("v2", read(dir + "home.xml"));
		assertEquals("extra", read(dir + "extra.xml"));
		// With no callback, the outcome shows only on screen, so the drawn texts must hold the
		// message.
		assertTrue(Screen.draw(app.get(), null).contains(LanguageManager.installCompleteMessage));
		assertFalse("the backup is dropped", new File(Config.appsPath + "NEWAPP_mscu/").exists());

		// a patch whose last entry leaves the app folder fails: the files before it are put back
		AppManager.getInstance().installFile(null,
				mscu("NEWAPP", "added.xml", "added", "home.xml", "v3", "../evil.xml", "evil").getPath(), null, true);
		assertTrue(Screen.draw(app.get(), null).contains(LanguageManager.errorMessage));
		assertFalse(new File(Config.appsPath + "evil.xml").exists());
		// home.xml was overwritten with v3 before the failing entry, and must be back at v2.
		assertEquals("v2", read(dir + "home.xml"));
		assertFalse("a file the patch added is removed", new File(dir + "added.xml").exists());
		// A file the failed patch never touched keeps what the first patch wrote.
		assertEquals("extra", read(dir + "extra.xml"));
	}

	@Test
	public void certificatePackageIsStoredEncryptedForTheApp() throws Exception {
		Result callback = new Result();
		byte[] p12;
		try (InputStream in = getClass().getResourceAsStream("/core/company.p12")) {
			p12 = StringUtil.readBytes(in);
		}
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "company.p12");
		Files.write(file.toPath(), p12);
		// as a script's install asks: callback, file, company id, password, pin
		MSCCore.getInstance().processCmd(null, (byte) 63, new Object[] { callback, file.getPath(), "COMPANY", "secret123", "2468" });
		assertEquals("33", callback.code);
		// Stored under MSCDEMO's data folder; exactly one file is expected.
		File[] stored = new File(Config.appDataDir + "MSCDEMO/pkcs12/").listFiles();
		assertEquals(1, stored.length);
		// Source 50, given the stored path and the pin, hands back the password, the package bytes
		// and the company id in that order, so all three must come back unchanged.
		Object[] back = (Object[]) MSCCore.getInstance().processSrc((byte) 50, new Object[] { stored[0].getPath(), "2468" }, null, null, null);
		assertEquals("secret123", back[0]);
		assertArrayEquals(p12, (byte[]) back[1]);
		assertEquals("COMPANY", back[2]);

		// a wrong password is refused
		Files.write(file.toPath(), p12);
		MSCCore.getInstance().processCmd(null, (byte) 63, new Object[] { callback, file.getPath(), "COMPANY", "wrong", "2468" });
		assertEquals("39", callback.code);
		// The refused install adds no file, so the first one is still the only one.
		assertEquals(1, new File(Config.appDataDir + "MSCDEMO/pkcs12/").listFiles().length);
	}

	/** An app whose landing page is missing says so; Ok quits (before: Ok only hid the box). */
	@Test
	public void appWithoutItsLandingPageSaysSoAndOkQuits() throws IOException {
		installNewApp();
		// The app stays listed while its landing page is gone, so starting it must fail on the
		// open.
		assertTrue(new File(Config.appsPath + "NEWAPP/home.xml").delete());
		MSCCore.getInstance().processCmd(null, (byte) 30, "NEWAPP"); // as the app list starts an app
		MessageBox box = UiManager.getInstance().messageBox;
		// The box appears through the looper, which is run for up to ten seconds until that dialog
		// is current.
		assertTrue(Screen.runUntil(app.get(), () -> DialogManager.currentDialog == box.dialog, 10000));
		assertEquals(LanguageManager.fileOpenFailedText, box.messageText.tag);
		TextItem ok = box.dialog.okButton;
		// Clicks through the button's listener, bypassing touch, and then expects the activity to
		// be finishing.
		ok.getListener().componentClick(ok, 0, 0, 0);
		assertTrue(app.get().isFinishing());
	}

	private static void installNewApp() throws IOException {
		// The same file name on every call, so each call overwrites the last package.
		File mscp = new File(RuntimeEnvironment.getApplication().getCacheDir(), "NEWAPP.mscp");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(mscp))) {
			entry(out, "global.xml", "<msc appid=\"NEWAPP\" appver=\"2.0\" appname=\"New\"><home href=\"home.xml\"/></msc>");
			entry(out, "home.xml", "<form title=\"New\"><body><span>new</span></body></form>");
		}
		Result callback = new Result();
		assertTrue(AppManager.getInstance().installFile(callback, mscp.getPath(), null, true));
		// Asserted here, so every test that builds on NEWAPP stops at once if the install fails.
		assertEquals("32", callback.code);
	}

	/** An mscu patch of the app: the header with its name, then each (name, content) added. */
	private static File mscu(String appId, String... files) throws IOException {
		File mscu = new File(RuntimeEnvironment.getApplication().getCacheDir(), appId + "-patch.mscu");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(mscu))) {
			// The header bytes are written exactly as given, followed by an int 0 and the app id
			// after its length as a short; that length counts chars, so it matches the UTF-8 bytes
			// only for ASCII ids such as NEWAPP.
			out.write(new byte[] { (byte) 0x96, 'M', 'S', 'C', 'U', 0x0d, 0x0a, 0 });
			out.writeInt(0);
			out.writeShort(appId.length());
			out.write(appId.getBytes("utf-8"));
			// Names and contents alternate, so an odd count of strings ends in an
			// ArrayIndexOutOfBoundsException on the missing content.
			for (int i = 0; i < files.length; i += 2) {
				// Both lengths written below are UTF-8 byte counts, not char counts.
				byte[] n = files[i].getBytes("utf-8"), c = files[i + 1].getBytes("utf-8");
				out.writeInt(0);
				out.writeByte(1); // add
				out.writeByte(0);
				out.writeShort(n.length);
				out.write(n);
				out.writeInt(c.length);
				out.write(c);
				out.writeInt(0); // check code
			}
		}
		return mscu;
	}

	private static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), "utf-8");
	}

	/** One entry of an mscp package: name, an empty block, then the content, with their lengths. */
	private static void entry(DataOutputStream out, String name, String content) throws IOException {
		// DataOutputStream writes lengths big-endian: home.xml gives 00 08, its eight bytes, 00 00
		// for the empty block, then the content's length in four bytes and the content.
		byte[] n = name.getBytes("utf-8"), c = content.getBytes("utf-8");
		out.writeShort(n.length);
		out.write(n);
		out.writeShort(0);
		out.writeInt(c.length);
		out.write(c);
	}
}
