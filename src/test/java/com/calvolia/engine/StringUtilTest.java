/*
 * Pins StringUtil's splitting, colour parsing and path resolution, and FileUtil's listing, sizing,
 * renaming and deleting on a temporary folder. The folder rule gives each test a fresh root, which
 * JUnit removes afterwards.
 */
package com.calvolia.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calvolia.adapter.database.FileUtil;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the certificate check, the app list and page links and colours. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void splitKeepsEveryPieceAndTokensDropEmptyOnes() {
		// split keeps the empty pieces between and after separators, so "a||b|" gives four pieces.
		// A multi-character separator that is absent leaves the whole string, and null stays null.
		// splitTokens drops the empty pieces.
		assertArrayEquals(new String[] { "a", "", "b", "" }, StringUtil.split("a||b|", "|"));
		assertArrayEquals(new String[] { "x" }, StringUtil.split("x", "$3$"));
		assertNull(StringUtil.split(null, "|"));
		assertArrayEquals(new String[] { "a", "b" }, StringUtil.splitTokens(",a,,b", ","));
	}

	@Test
	public void coloursAreRgbWithMinusOneForNoColour() {
		// "#abc" doubles each digit. Names and the 0x prefix are accepted, eight digits still give
		// a 24-bit RGB value, and text that cannot be parsed gives -1. The two-argument form
		// returns its default, 7, for an empty string.
		assertEquals(0xffffff, StringUtil.parseColor("#ffffff"));
		assertEquals(0xaabbcc, StringUtil.parseColor("#abc"));
		assertEquals(0xff0000, StringUtil.parseColor("red"));
		assertEquals(0x123456, StringUtil.parseColor("0x123456"));
		assertEquals(0xffffff, StringUtil.parseColor("#ffffffff"));
		assertEquals(-1, StringUtil.parseColor("notacolour"));
		assertEquals(7, StringUtil.parseColor("", 7));
	}

	@Test
	public void linksResolveAgainstTheirPage() {
		// "../" climbs out of the page's own folder, "./" stays in it, and an http URL is returned
		// unchanged.
		assertEquals("apps/a/img/x.png", StringUtil.resolvePath("apps/a/pages/p.xml", "../img/x.png"));
		assertEquals("apps/a/pages/y.xml", StringUtil.resolvePath("apps/a/pages/p.xml", "./y.xml"));
		assertEquals("http://h/z", StringUtil.resolvePath("apps/a/p.xml", "http://h/z"));
	}

	@Test
	public void listingsMarkFoldersAndFolderSizesCountFiles() throws Exception {
		String root = tmp.getRoot().getPath() + "/";
		FileUtil.create(root + "app/pages/");
		FileUtil.writeFile("x".getBytes(), root + "app/global.xml");
		FileUtil.writeFile("yy".getBytes(), root + "app/pages/p.xml");
		// The listing marks folders with a trailing slash.
		String[] names = FileUtil.list(FileUtil.open(root + "app/"));
		Arrays.sort(names);
		assertArrayEquals(new String[] { "global.xml", "pages/" }, names);
		// The folder's size is 2 while its files hold 3 bytes, so it is not their byte total; a
		// file's size is its byte count, 2 for "yy".
		assertEquals(2, FileUtil.fileSize(root + "app/"));
		assertEquals(2, FileUtil.fileSize(root + "app/pages/p.xml"));
		// rename takes a bare new name and keeps the parent folder.
		FileUtil.rename(root + "app/", "app2");
		// Deleting the folder returns 1 and removes its contents with it.
		assertEquals(1, FileUtil.delete(root + "app2/"));
		assertEquals(false, new File(root + "app2").exists());
	}
}
