/*
 * Loads the English language file and then the Chinese one into LanguageManager's static text
 * fields. The test checks texts from several sections, and that the second load overwrites the
 * first. A context taken from a bare activity is set before any file is read.
 */
package com.calvolia.device;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.calvolia.adapter.PlatformUtil2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A language file sets the texts section by section; the same key means another text elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest {
	@Test
	public void englishFileSetsTheTextsOfEachSection() {
		PlatformUtil2.setContext(Robolectric.buildActivity(Activity.class).get());
		// After this load, each static field holds the English text for its key, including the
		// multi-line message with its blank line.
		LanguageManager.loadLanguageFile("/res/languages/en.ini");
		assertEquals("OK", LanguageManager.okDialog);
		assertEquals("Open", LanguageManager.openDownload);
		assertEquals("Delete", LanguageManager.deleteDownload);
		assertEquals("Menu", LanguageManager.menu);
		assertEquals("Do you want to exit?", LanguageManager.quitMscText);
		assertEquals("To keep your payment safe, install the Alipay secure payment service before paying.\n\nTap OK to install it now.",
				LanguageManager.makeSureText);
		// Loading a second file rewrites the same fields, so okDialog now holds the Chinese text.
		// The fields always show the last file loaded.
		LanguageManager.loadLanguageFile("/res/languages/zh_cn.ini");
		assertEquals("确定", LanguageManager.okDialog);
		assertEquals("中文", LanguageManager.chineseName);
	}
}
