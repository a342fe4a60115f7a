/*
 * Checks that PlatformUtil2 turns a relative Config.rootPath into a folder under
 * PlatformInfo.rootDisk and derives the data paths from it. It then checks that a resource path
 * resolves to a file under that root when one exists and to the packaged asset otherwise.
 * handleRootPath builds on both rootDisk and rootPath, so both are set before it runs.
 */
package com.calvolia.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvolia.device.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Resource lookup: the writable copy under the root folder, then the packaged asset. */
@RunWith(RobolectricTestRunner.class)
public class PlatformUtil2Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A single read of up to 256 bytes is decoded as UTF-8 and the stream is closed. That is
	 * enough for the short "copy" file and for the start of the packaged list, which is only
	 * searched for one name.
	 */
	private static String read(InputStream in) throws Exception {
		byte[] b = new byte[256];
		int n = in.read(b);
		in.close();
		return new String(b, 0, n, "UTF-8");
	}

	@Test
	public void writableCopyUnderTheRootWinsOverTheAsset() throws Exception {
		// An activity context is set first so that the asset fallback has packaged assets to open.
		PlatformUtil2.setContext(Robolectric.buildActivity(Activity.class).get());
		PlatformInfo.rootDisk = tmp.getRoot().getPath() + "/";
		Config.rootPath = "msc3";
		// With rootDisk "/t/" and rootPath "msc3", this yields rootPath "/t/msc3/" and dataRoot
		// "/t/msc3/data/apps/".
		PlatformUtil2.handleRootPath();
		assertEquals(PlatformInfo.rootDisk + "msc3/", Config.rootPath);
		assertEquals(Config.rootPath + "data/apps/", Config.dataRoot);
		assertEquals(Config.appsDataPath, Config.appRootPath);

		String path = "/res/languages/language_list.xml";
		assertTrue(read(PlatformUtil2.getResourceAsStream2(path, true)).contains("中文"));
		// Writing this file under the root makes the same path resolve to it on the next call with
		// true. A call with false still reads the asset, and a path found in neither gives null.
		File copy = new File(Config.rootPath + "res/languages/language_list.xml");
		copy.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(copy);
		out.write("copy".getBytes("UTF-8"));
		out.close();
		assertEquals("copy", read(PlatformUtil2.getResourceAsStream2(path, true)));
		assertTrue(read(PlatformUtil2.getResourceAsStream2(path, false)).contains("中文"));
		assertNull(PlatformUtil2.getResourceAsStream2("/res/none.xml", true));
	}
}
