/*
 * Drives the script regular-expression operations by name through ClassFactory.invoke, the way the
 * bridge reaches them. A pattern object comes from "initRE" and is passed back as the first
 * argument of test, replace, search, split and match. Each operation returns its own type. test
 * and isFormat give the strings "true" or "false", search gives a Number, split gives a String[]
 * and match gives a JsArray. REUtil's handling of flags written after a slash is checked directly.
 */
package com.calvolia.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.b.a.b.JsArray;
import com.calvolia.plugin.ClassFactory;
import com.calvolia.regexp.REUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The regular expressions scripts use, reached by name through ClassFactory as the bridge does. */
@RunWith(RobolectricTestRunner.class)
public class RegexpTest {

	/**
	 * The pattern and flags go to "initRE" as a two-string array. The returned object is only
	 * handed back to the other operations, never inspected.
	 */
	private static Object regex(String pattern, String flags) {
		return ClassFactory.invoke("initRE", new String[] { pattern, flags });
	}

	@Test
	public void scriptOperations() {
		Object global = regex("a+", "gi");
		assertEquals("true", ClassFactory.invoke("test", new Object[] { global, "xAAy" }));
		// Without the i flag, "a+" does not match the uppercase "AA". The answer is the string
		// "false", not a Boolean.
		assertEquals("false", ClassFactory.invoke("test", new Object[] { regex("a+", ""), "xAAy" }));
		// With g, every run is replaced: both "AA" and the later "a" become "B". Without g, as on
		// the next line, only the first run is replaced.
		assertEquals("xBy-B", ClassFactory.invoke("replace", new Object[] { global, "xAAy-a", "B" }));
		assertEquals("xBy-a", ClassFactory.invoke("replace", new Object[] { regex("a+", "i"), "xAAy-a", "B" }));
		// search gives the index of the first match: the "A" at index 1 of "xAAy". It gives -1
		// when nothing matches.
		assertEquals(1, ((Number) ClassFactory.invoke("search", new Object[] { global, "xAAy" })).intValue());
		assertEquals(-1, ((Number) ClassFactory.invoke("search", new Object[] { global, "xyz" })).intValue());
		// The separator is a comma with optional whitespace, so "x, y,z" splits into three items
		// whether or not a space follows the comma.
		assertArrayEquals(new String[] { "x", "y", "z" },
				(String[]) ClassFactory.invoke("split", new Object[] { regex(",\\s*", ""), "x, y,z", 0 }));
		// A g match collects every run in "aXaaYA": "a", "aa" and "A". That gives size 3, with
		// "aa" second.
		JsArray all = (JsArray) ClassFactory.invoke("match", new Object[] { global, "aXaaYA" });
		assertEquals(3, all.size());
		assertEquals("aa", all.get(1));
		// Without g, only the first match is returned, so the array has one element.
		assertEquals(1, ((JsArray) ClassFactory.invoke("match", new Object[] { regex("a+", ""), "aXaa" })).size());
	}

	@Test
	public void flagsFollowTheLastSlash() {
		// The slash inside "a/b" stays part of the pattern, and the flags come after the last
		// slash. The i flag lets it match "A/B".
		assertEquals("true", ClassFactory.invoke("test", new Object[] { REUtil.compileRegex("a/b/i"), "xA/By" }));
		assertEquals("abc", REUtil.stripTrailingFlags("abc/gi"));
		// A backslash-escaped slash is not taken as the flag separator, so the string comes back
		// unchanged.
		assertEquals("a\\/b", REUtil.stripTrailingFlags("a\\/b"));
		assertNull(REUtil.stripTrailingFlags("/gi"));
	}

	@Test
	public void formatMustMatchTheWholeValue() {
		// "12a" fails even though its prefix "12" matches, so isFormat needs the pattern to cover
		// the whole value.
		assertEquals("true", ClassFactory.invoke("isFormat", new String[] { "\\d+", "123" }));
		assertEquals("false", ClassFactory.invoke("isFormat", new String[] { "\\d+", "12a" }));
	}
}
