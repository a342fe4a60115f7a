/*
 * Gives the rest of the app one place for null-tolerant comparison, emptiness tests, parsing with
 * fallbacks, colour and date formatting, link resolution, byte conversion, XML and HTTP header
 * handling, and dispatch to the main or a new thread. Most public methods are thin aliases that
 * forward unchanged to one method in the same section (isEqual, isEmpty, parseInt, parseColor,
 * isUrl, isRemote, post, startThread, gc), so changing that method changes every alias. The only
 * shared mutable state is the id counter, the busy flag and one Random. The file, cache and key
 * helpers read AppManager.currentApp, so they need a current app.
 */
package com.calvolia.engine;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.app.AppManager;
import com.calvolia.device.Config;
import com.calvolia.request.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;

/**
 * Null-safe string, number, byte and URL helpers shared by the whole app, plus the few thread and
 * memory calls the J2ME-style code makes through it. Several names stand for one rule; each rule
 * is written once.
 */
public class StringUtil {
	/**
	 * One generator serves random() and randomSuffix(); a java.util.Random instance may be shared
	 * by several threads.
	 */
	private static final Random RANDOM = new Random();
	/**
	 * Last value handed out by nextId; it starts at 0, so the first id is 1, and only the
	 * synchronized nextId changes it.
	 */
	private static int lastId = 0;
	/** Toggled when a script starts and again when it ends. */
	public static boolean busy = false;
	/** The display pattern of each date type: 0 date, 1 hh:mm, 2 hh:mm:ss, 3 date hh:mm, 4 date hh:mm:ss, 5 year-month. */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd", "HH:mm", "HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss", "yyyy-MM" };

	// ---- comparison ----

	/** Equal, or both null. */
	public static boolean isEqual(Object a, Object b) {
		// Uses a's own equals, so a type's own equality applies; null matches only null. Example:
		// isEqual(null, "") is false and isEqual("a", "a") is true.
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * This method and every one down to isLastApp forward to isEqual unchanged, so a change to
	 * isEqual reaches all of them.
	 */
	public static boolean areEqual(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean equals(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean equalsObj(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean equalsPage(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean equalsString(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean equalsText(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean textEquals(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean sameText(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean sameValue(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean isSame(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean objectsEqual(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean isMatch(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean matches(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean matchesOption(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean isFormat(Object a, Object b) {
		return isEqual(a, b);
	}

	public static boolean isLastApp(Object a, Object b) {
		return isEqual(a, b);
	}

	/** Equal ignoring case, or both null. */
	public static boolean equalsIgnoreCase(String a, String b) {
		// Example: ("Abc", "aBC") is true; a non-null a with a null b is false because
		// String.equalsIgnoreCase returns false for null.
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean isEqualIgnoreCase(String a, String b) {
		return equalsIgnoreCase(a, b);
	}

	public static boolean startsWith(String s, String prefix) {
		return s != null && prefix != null && s.startsWith(prefix);
	}

	public static boolean hasPrefix(String s, String prefix) {
		return startsWith(s, prefix);
	}

	public static boolean startsWithText(String s, String prefix) {
		return startsWith(s, prefix);
	}

	public static boolean startsWithIgnoreCase(String s, String prefix) {
		// regionMatches compares only the first prefix.length() characters and returns false when
		// s is shorter, without throwing; an empty prefix matches any non-null s.
		return s != null && prefix != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	public static boolean endsWith(String s, String suffix) {
		return s != null && suffix != null && s.endsWith(suffix);
	}

	public static boolean endsWithText(String s, String suffix) {
		return endsWith(s, suffix);
	}

	public static boolean endsWithIgnoreCase(String s, String suffix) {
		// The start offset s.length() - suffix.length() is negative when the suffix is longer, and
		// regionMatches then returns false. Example: ("photo.PNG", ".png") compares from offset 5
		// and matches.
		return s != null && suffix != null
				&& s.regionMatches(true, s.length() - suffix.length(), suffix, 0, suffix.length());
	}

	public static int indexOf(String s, String part) {
		// A null on either side gives -1, the same value String.indexOf uses for not found, so
		// contains tests one value.
		return s == null || part == null ? -1 : s.indexOf(part);
	}

	public static boolean contains(String s, String part) {
		return indexOf(s, part) != -1;
	}

	/** Whether the point (px, py) lies in the rectangle at (x, y) of size w x h. */
	public static boolean inRect(int px, int py, int x, int y, int w, int h) {
		// The left and top edges are inside and the right and bottom edges (x + w, y + h) are
		// outside. Example: with x = 10 and w = 5, px = 14 is inside and px = 15 is not; a zero or
		// negative size contains no point.
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	/**
	 * This overload and the three methods after it pass their arguments to inRect in the same
	 * order, so callers give x, y, w, h in that order.
	 */
	public static boolean contains(int px, int py, int x, int y, int w, int h) {
		return inRect(px, py, x, y, w, h);
	}

	public static boolean isInRect(int px, int py, int x, int y, int w, int h) {
		return inRect(px, py, x, y, w, h);
	}

	public static boolean isInside(int px, int py, int x, int y, int w, int h) {
		return inRect(px, py, x, y, w, h);
	}

	public static boolean isPointInRect(int px, int py, int x, int y, int w, int h) {
		return inRect(px, py, x, y, w, h);
	}

	/** Whether the page on top of the app's stack is still the top of the system stack, so its parent is the one below. */
	public static boolean isPushFailed(Stack<?> frameStack, Stack<?> sysFrameStack) {
		// frameStack needs two pages or more so that one lies below the top; the tops are compared
		// with ==, so only the same object counts, not an equal one.
		return frameStack != null && frameStack.size() > 1 && sysFrameStack != null
				&& !sysFrameStack.isEmpty() && frameStack.peek() == sysFrameStack.peek();
	}

	// ---- emptiness ----

	/** Null, or an empty string. */
	public static boolean isEmpty(Object o) {
		// Only a CharSequence is checked for length; an empty collection, an empty array or any
		// other object counts as not empty.
		return o == null || (o instanceof CharSequence && ((CharSequence) o).length() == 0);
	}

	/**
	 * isEmptyValue through isNull forward to isEmpty, so isNull is true for an empty string as
	 * well as for null; hasText is the negation.
	 */
	public static boolean isEmptyValue(Object o) {
		return isEmpty(o);
	}

	public static boolean isEmptyObject(Object o) {
		return isEmpty(o);
	}

	public static boolean isNullOrEmpty(Object o) {
		return isEmpty(o);
	}

	public static boolean isNull(Object o) {
		return isEmpty(o);
	}

	public static boolean hasText(Object o) {
		return !isEmpty(o);
	}

	/** Null, empty or only whitespace. */
	public static boolean isBlank(String s) {
		// trim drops every character up to U+0020, so a text of spaces, tabs or line breaks counts
		// as blank.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/** Null or the script value "undefined". */
	public static boolean isNullOrUndefined(Object o) {
		// Only the exact lowercase String "undefined" matches; "Undefined" or another object type
		// does not.
		return o == null || "undefined".equals(o);
	}

	// ---- numbers ----

	/** The integer the text holds (surrounding blanks allowed), else defaultValue. */
	public static int parseInt(String s, int defaultValue) {
		// Every failure returns defaultValue: a null s throws NullPointerException at trim, and
		// text that is no integer or lies outside the int range throws NumberFormatException.
		// Example: " 42 " gives 42, while "4.2" and "3000000000" give defaultValue.
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * parseIntOr through parseSize forward to parseInt; parseSize reads no unit, so "12px" gives
	 * defaultValue.
	 */
	public static int parseIntOr(String s, int defaultValue) {
		return parseInt(s, defaultValue);
	}

	public static int parseIntOrDefault(String s, int defaultValue) {
		return parseInt(s, defaultValue);
	}

	public static int parseIntValue(String s, int defaultValue) {
		return parseInt(s, defaultValue);
	}

	public static int toInt(String s, int defaultValue) {
		return parseInt(s, defaultValue);
	}

	public static int toIntOr(String s, int defaultValue) {
		return parseInt(s, defaultValue);
	}

	public static int parseSize(String s, int defaultValue) {
		return parseInt(s, defaultValue);
	}

	public static long parseLong(String s, long defaultValue) {
		// The fallback rules of parseInt apply here with the long range.
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static double parseDouble(String s, double defaultValue) {
		// Double.parseDouble also accepts "1e3", "NaN" and "Infinity", so these give a number and
		// not defaultValue.
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static double toDouble(String s, double defaultValue) {
		return parseDouble(s, defaultValue);
	}

	/** A whole number, with an optional sign. */
	public static boolean isInteger(String s) {
		// The text is trimmed first and needs at least one digit. Example: " -12 " passes, while
		// "+" and "1.0" do not.
		return s != null && s.trim().matches("[-+]?\\d+");
	}

	public static boolean isNumericText(String s) {
		return isInteger(s);
	}

	/** A whole or decimal number, with an optional sign and an optional "%" or "px" ending. */
	public static boolean isNumber(String s) {
		// Accepts "5", "5.", ".5", "-2.5", "50%" and "12px"; a bare "." fails because both
		// alternatives need a digit, and the unit must follow the digits with no space.
		return s != null && s.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)(%|px)?");
	}

	/** The number in a size text such as "12.5 MB": its digits and decimal point. */
	public static String toPlainNumber(String s) {
		// Removes every character except digits, '.' and '-'. Example: "12.5 MB" gives "12.5"; a
		// text holding several numbers runs them together, and a text with none gives an empty
		// string.
		return s == null ? null : s.replaceAll("[^0-9.\\-]", "");
	}

	/** "true" or "false" in any case, else defaultValue. */
	public static boolean toBoolean(Object value, boolean defaultValue) {
		// String.valueOf turns null into "null", which is neither word, so null gives
		// defaultValue. Example: ("TRUE", false) gives true and ("yes", false) gives false.
		if ("true".equalsIgnoreCase(String.valueOf(value))) {
			return true;
		}
		return "false".equalsIgnoreCase(String.valueOf(value)) ? false : defaultValue;
	}

	public static boolean parseBoolean(String value, boolean defaultValue) {
		return toBoolean(value, defaultValue);
	}

	/** The permission bits of a certificate or feature text (a decimal number); 0 when absent. */
	public static int parsePermission(String text) {
		// Null or non-numeric text falls back to 0, so no bits are set.
		return parseInt(text, 0);
	}

	public static int random() {
		// nextInt(Integer.MAX_VALUE) gives 0 to Integer.MAX_VALUE - 1, never a negative number.
		return RANDOM.nextInt(Integer.MAX_VALUE);
	}

	public static String randomSuffix() {
		return String.valueOf(random());
	}

	/** A running number, new on each call. */
	public static synchronized int nextId() {
		// synchronized makes the read and the increment one step for all threads, so two callers
		// never get the same id.
		return ++lastId;
	}

	// ---- colours ----

	/**
	 * An RGB colour from "#rgb", "#rrggbb" ("0x" or no prefix also do), "#aarrggbb" or a colour
	 * name; -1 when the text is no colour.
	 */
	public static int parseColor(String value) {
		// -1 is the result for no colour; it cannot be a real result because every colour returned
		// is masked to 24 bits (0 to 0xffffff).
		if (isBlank(value)) {
			return -1;
		}
		String hex = value.trim();
		if (hex.startsWith("#")) {
			hex = hex.substring(1);
		} else if (hex.startsWith("0x") || hex.startsWith("0X")) {
			hex = hex.substring(2);
		}
		// Any 1 to 8 hex digits are read as one number, and only a 3-digit value is expanded
		// first. Example: "#f80" becomes "ff8800", that is 0xff8800; "#80ff0000" parses as
		// 0x80ff0000 and the mask keeps 0xff0000.
		if (hex.matches("[0-9a-fA-F]{1,8}")) {
			if (hex.length() == 3) {
				hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1)
						+ hex.charAt(2) + hex.charAt(2);
			}
			// Long.parseLong is needed because 8 hex digits can exceed Integer.MAX_VALUE; the mask
			// then drops the alpha byte.
			return (int) (Long.parseLong(hex, 16) & 0xffffff);
		}
		try {
			// Colour names go to Android's Color.parseColor, which throws IllegalArgumentException
			// for a name it does not know; that becomes -1. The mask drops the alpha byte that
			// parseColor includes, so "red" gives 0xff0000.
			return Color.parseColor(value.trim()) & 0xffffff;
		} catch (IllegalArgumentException e) {
			return -1;
		}
	}

	public static int parseColor(String value, int defaultValue) {
		int color = parseColor(value);
		// Turns the -1 result into defaultValue. Example: ("bogus", 0) gives 0.
		return color == -1 ? defaultValue : color;
	}

	public static int parseColorOrDefault(String value, int defaultValue) {
		return parseColor(value, defaultValue);
	}

	public static int colorValue(String value) {
		return parseColor(value);
	}

	/** A colour name or short form written as "#rrggbb"; other text as it is. */
	public static String normalizeColorHex(String value) {
		int color = parseColor(value);
		// Text that is no colour, or that already starts with '#' but is not the 4-character short
		// form, comes back unchanged. A null value gives -1 from parseColor, so startsWith is
		// never reached with null. Example: "#f80" becomes "#ff8800" and "red" becomes "#ff0000".
		if (color == -1 || value.startsWith("#") && value.length() != 4) {
			return value;
		}
		// %06x pads to six lowercase hex digits, so 0xff gives "#0000ff".
		return String.format("#%06x", color);
	}

	// ---- text ----

	/** The text of an object, "" for null. */
	public static String toText(Object o) {
		// Unlike String.valueOf, null gives an empty string and not "null".
		return o == null ? "" : o.toString();
	}

	public static String normalizeText(Object o) {
		return toText(o);
	}

	public static String trim(String s) {
		return s == null ? null : s.trim();
	}

	public static String normalize(String s) {
		return trim(s);
	}

	public static String createText(String s) {
		return toText(s);
	}

	/** Puts the arguments, in order, in place of the "%s" marks of a message. */
	public static String format(String message, String[] args) {
		// A null message or null args returns the message unchanged. Each argument fills the next
		// "%s"; extra arguments are left out and marks with no argument stay in the text. Example:
		// ("%s of %s", {"3"}) gives "3 of %s", and a null argument appears as "null".
		if (message == null || args == null) {
			return message;
		}
		StringBuffer sb = new StringBuffer();
		int from = 0;
		for (int i = 0; i < args.length; i++) {
			int at = message.indexOf("%s", from);
			if (at < 0) {
				break;
			}
			// The literal text between the previous mark and this one is copied first; from then
			// moves past the two characters of the mark.
			sb.append(message, from, at).append(args[i]);
			from = at + 2;
		}
		return sb.append(message.substring(from)).toString();
	}

	/** Replaces every occurrence of a text, ignoring case when asked. */
	public static String replace(String s, String from, String to, boolean ignoreCase) {
		if (s == null || isEmpty(from)) {
			return s;
		}
		// Pattern.quote makes from literal text, so '.' or '$' are not regex syntax, and
		// quoteReplacement keeps '$' and '\' in to as they are. A null s, or a null or empty from,
		// returns s unchanged.
		Pattern p = Pattern.compile(Pattern.quote(from), ignoreCase ? Pattern.CASE_INSENSITIVE : 0);
		return p.matcher(s).replaceAll(Matcher.quoteReplacement(to));
	}

	public static String replaceColumn(String s, String from, String to, boolean ignoreCase) {
		return replace(s, from, to, ignoreCase);
	}

	/** Splits at each separator, keeping empty pieces; null for null text. */
	public static String[] split(String s, String separator) {
		// Unlike String.split, the separator is plain text and trailing empty pieces are kept.
		// Example: ("a,,b,", ",") gives {"a", "", "b", ""}; a text without the separator gives a
		// one-element array.
		if (s == null) {
			return null;
		}
		ArrayList<String> parts = new ArrayList<String>();
		int from = 0;
		int at;
		while ((at = s.indexOf(separator, from)) >= 0) {
			parts.add(s.substring(from, at));
			from = at + separator.length();
		}
		parts.add(s.substring(from));
		return parts.toArray(new String[parts.size()]);
	}

	/** The non-empty pieces between any of the separator characters; null for null text. */
	public static String[] splitTokens(String s, String separators) {
		if (s == null) {
			return null;
		}
		// Each character of separators is a delimiter and empty tokens are dropped, so ("a,,b",
		// ",") gives {"a", "b"}; countTokens is read before the loop so the array has the exact
		// size.
		StringTokenizer st = new StringTokenizer(s, separators);
		String[] tokens = new String[st.countTokens()];
		for (int i = 0; i < tokens.length; i++) {
			tokens[i] = st.nextToken();
		}
		return tokens;
	}

	/** The strings of a script argument list given as a JSON array; the text itself when it is none. */
	public static String[] splitArgs(String s) {
		try {
			// Text that is no JSON array throws, and so does null; the catch then returns the text
			// as the only argument. optString gives the text form of a number element. Example:
			// ["a",1] gives {"a", "1"} and abc gives {"abc"}.
			JSONArray array = new JSONArray(s);
			String[] args = new String[array.length()];
			for (int i = 0; i < args.length; i++) {
				args[i] = array.optString(i);
			}
			return args;
		} catch (Exception e) {
			return new String[] { s };
		}
	}

	/** A form or URL field, URL-encoded as UTF-8. */
	public static String encodeField(String s) {
		try {
			// URLEncoder uses form encoding, so a space becomes '+' and not "%20". The Java
			// platform always supports UTF-8, so the catch only rethrows as an unchecked
			// exception.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encode(String s, boolean a, boolean b, boolean c, boolean d) {
		return encodeField(s);
	}

	public static String unescape(String s) {
		return StringCodec.decode(s);
	}

	// ---- time ----

	/** A time in the layout of a date type (see DATE_PATTERNS). */
	public static String formatTime(long millis, byte type) {
		// type is an index into DATE_PATTERNS, so a value outside 0 to 5 throws
		// ArrayIndexOutOfBoundsException. A new formatter for each call means no SimpleDateFormat
		// is shared between threads; the default time zone and locale apply. Example: type 1
		// formats as "14:05".
		return new SimpleDateFormat(DATE_PATTERNS[type]).format(new Date(millis));
	}

	public static String formatMillis(long millis, byte type) {
		return formatTime(millis, type);
	}

	public static String formatCalendar(Calendar calendar, byte type) {
		// Only the instant comes from the calendar; the formatter uses the default time zone, not
		// the calendar's own.
		return formatTime(calendar.getTimeInMillis(), type);
	}

	/** The layout of a date type with blanks in place of the digits, for a field with no value. */
	public static String formatDefault(byte type) {
		// Each pattern letter becomes a space and the separators stay, so a blank field has the
		// same width as a filled one. Example: type 1 gives "  :  ".
		return DATE_PATTERNS[type].replaceAll("[yMdHms]", " ");
	}

	/** The text of a time element: its value (millis, or now when empty) in the style's date pattern. */
	public static String applyStyle(String text, String style) {
		if (isBlank(style)) {
			return text;
		}
		try {
			// A text of digits is read as epoch milliseconds; any other text, blank included,
			// formats the current time. An invalid style makes SimpleDateFormat throw
			// IllegalArgumentException, and so does the NumberFormatException of a digit text
			// beyond the long range, so both return the text. Example: ("0", "yyyy") gives "1970"
			// when the default zone is UTC.
			long millis = isInteger(text) ? Long.parseLong(text.trim()) : System.currentTimeMillis();
			return new SimpleDateFormat(style).format(new Date(millis));
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	// ---- URLs and paths ----

	/** Whether a link goes out as a request to the server: a "?action" query or an http(s) address. */
	public static boolean isUrl(String url) {
		return url != null && (url.startsWith("?") || isRemote(url));
	}

	/**
	 * isRequestUrl through isNoCacheUrl all forward to isUrl.
	 */
	public static boolean isRequestUrl(String url) {
		return isUrl(url);
	}

	public static boolean isHttpUrl(String url) {
		return isUrl(url);
	}

	public static boolean isLocalUrl(String url) {
		return isUrl(url);
	}

	/** Server pages are not kept in the script cache. */
	public static boolean isNoCacheUrl(String url) {
		return isUrl(url);
	}

	/** An http or https address. */
	public static boolean isRemote(String url) {
		// The scheme test ignores case, and null gives false through startsWithIgnoreCase.
		return startsWithIgnoreCase(url, "http://") || startsWithIgnoreCase(url, "https://");
	}

	/**
	 * isRemoteUrl, isRemotePath and isNetworkUrl forward to isRemote.
	 */
	public static boolean isRemoteUrl(String url) {
		return isRemote(url);
	}

	public static boolean isRemotePath(String url) {
		return isRemote(url);
	}

	public static boolean isNetworkUrl(String url) {
		return isRemote(url);
	}

	/**
	 * The negation of isRemote, so null counts as local.
	 */
	public static boolean isLocalPath(String url) {
		return !isRemote(url);
	}

	/** An address with a scheme ("file://", "http://"...). */
	public static boolean isAbsoluteUrl(String url) {
		// "://" must come after at least one character, so "://x" is not absolute, and "mailto:x"
		// without slashes is not either.
		return url != null && url.indexOf("://") > 0;
	}

	/** A path of the file system, from its root. */
	public static boolean isNormalized(String path) {
		return path != null && path.startsWith("/");
	}

	/** A path that names a file (not blank, not a folder). */
	public static boolean isValidPath(String path) {
		// Example: "a/b.txt" passes, while "a/" and "   " fail.
		return !isBlank(path) && !path.endsWith("/");
	}

	public static boolean isImagePath(String path) {
		if (path == null) {
			return false;
		}
		// Lower-casing makes the extension test ignore case, so "A.PNG" counts.
		String p = path.toLowerCase();
		return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif")
				|| p.endsWith(".bmp");
	}

	/**
	 * isImageUrl and isImageSource forward to isImagePath.
	 */
	public static boolean isImageUrl(String path) {
		return isImagePath(path);
	}

	public static boolean isImageSource(String path) {
		return isImagePath(path);
	}

	public static boolean isAppPackage(String path) {
		return isImagePath(path);
	}

	/** An app package or update file, installed rather than opened. */
	public static boolean isMscFile(String path) {
		return endsWithIgnoreCase(path, ".mscp") || endsWithIgnoreCase(path, ".mscu");
	}

	/** Where an app installs a package it ships: the named file in the app's folder. */
	public static String buildAppPath(String appId, String appName) {
		// Config.appsPath is joined to the id without a separator, so it has to end with one for
		// the id to become a folder of its own.
		return Config.appsPath + appId + "/" + appName;
	}

	/** A link resolved against the address of its page: folders, "." and ".." applied. */
	public static String resolvePath(String base, String url) {
		// Null inputs, paths starting with '/' and anything holding ':' (a scheme such as "http:")
		// come back unchanged. Otherwise the link is joined to the folder part of base, up to its
		// last '/'; each ".." drops the segment before it unless there is none or that segment is
		// itself "..", and then the ".." is kept. Example: base "a/b/page.xml" and url
		// "../c/./d.png" give "a/c/d.png"; base "p.xml" and url "../x" stay "../x".
		if (url == null || base == null || url.startsWith("/") || url.indexOf(':') >= 0) {
			return url;
		}
		String path = base.substring(0, base.lastIndexOf('/') + 1) + url;
		ArrayList<String> parts = new ArrayList<String>();
		String[] names = split(path, "/");
		for (int i = 0; i < names.length; i++) {
			if ("..".equals(names[i]) && !parts.isEmpty() && !"..".equals(parts.get(parts.size() - 1))) {
				parts.remove(parts.size() - 1);
			} else if (!".".equals(names[i])) {
				parts.add(names[i]);
			}
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.size(); i++) {
			sb.append(i == 0 ? "" : "/").append(parts.get(i));
		}
		return sb.toString();
	}

	/** The text (UTF-8) of one of the current app's files; null when it has none. */
	public static String readText(String path) {
		// The path is opened through the current app's openFile, so it is read from that app; with
		// no current app null comes back at once.
		InputStream in = AppManager.currentApp == null ? null : AppManager.currentApp.openFile(path);
		if (in == null) {
			return null;
		}
		// The finally block closes the stream even when decoding throws, since readBytes leaves it
		// open.
		try {
			return fromBytes(readBytes(in));
		} finally {
			StreamUtils.close(in);
		}
	}

	public static String resolvePath(String path) {
		return readText(path);
	}

	public static boolean openFile(String path) {
		return PlatformUtil2.openFile(new Object[] { path });
	}

	/** A downloaded package (an update) is installed; any other file goes to the system viewer. */
	public static boolean openDownloadedFile(String path) {
		// ".mscp" and ".mscu" files (in any case) go to AppManager.installFile with null in the
		// first and third places and true last; any other file goes to openFile.
		return isMscFile(path) ? AppManager.getInstance().installFile(null, path, null, true) : openFile(path);
	}

	// ---- bytes ----

	/** UTF-8 bytes; null for null. */
	public static byte[] getBytes(String s) {
		try {
			return s == null ? null : s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String fromBytes(byte[] data) {
		try {
			// The String constructor replaces malformed UTF-8 sequences with the replacement
			// character instead of throwing.
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Bytes as they are, a number as two bytes, anything else as its UTF-8 text. */
	public static byte[] toBytes(Object o) {
		// A byte array comes back as the same instance, not a copy. A Number keeps only its low 16
		// bits, so 70000 (0x11170) gives {0x11, 0x70}; null becomes "" and then an empty array.
		if (o instanceof byte[]) {
			return (byte[]) o;
		}
		return o instanceof Number ? shortToBytes(((Number) o).intValue()) : getBytes(toText(o));
	}

	public static byte[] shortToBytes(int v) {
		// Big-endian, high byte first. Example: 0x1234 gives {0x12, 0x34}.
		return new byte[] { (byte) (v >> 8), (byte) v };
	}

	public static byte[] intToBytes(int v) {
		// Big-endian and the inverse of bytesToInt. Example: 0x01020304 gives {1, 2, 3, 4}.
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	/** The big-endian int of the first four bytes. */
	public static int bytesToInt(byte[] b) {
		// Masking each byte with 0xff stops sign extension, which would otherwise set all the high
		// bits for a byte such as 0x80. Fewer than four bytes throw
		// ArrayIndexOutOfBoundsException, and bytes after the fourth are ignored.
		return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
	}

	/** Everything left in the stream; the stream stays open. */
	public static byte[] readBytes(InputStream in) {
		// Reads in 4096-byte chunks and stops when read returns 0 or -1. An IOException is logged
		// and the bytes read before it are returned, so a failed read gives a partial or empty
		// array, not an exception.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			Logger2.logMsc("readBytes: " + e);
		}
		return out.toByteArray();
	}

	// ---- XML ----

	/** The root element of an XML text, or null when it is no XML. */
	public static Object parseXml(InputStream in) {
		return XmlHelper.parseXml(in);
	}

	public static Object parseXml(byte[] data) {
		return parseXml(new ByteArrayInputStream(data));
	}

	public static Object parse(byte[] data) {
		return parseXml(data);
	}

	public static Object decodeBytes(byte[] data) {
		return parseXml(data);
	}

	public static Object readObject(InputStream in) {
		return parseXml(in);
	}

	/** The root element of an XML text that may come gzip-compressed. */
	public static Object decompress(byte[] data) throws IOException {
		// 0x1f 0x8b is the gzip magic number, and only data starting with it is wrapped in a
		// GZIPInputStream; other data is parsed as plain XML. The GZIPInputStream constructor
		// reads the gzip header and can throw the IOException this method declares.
		if (data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
			return parseXml(new GZIPInputStream(new ByteArrayInputStream(data)));
		}
		return parseXml(data);
	}

	// ---- HTTP ----

	/** The response headers as {name, value} pairs. */
	public static ArrayList<String[]> parseHeaders(Map<String, String> headers) {
		// null headers give null, not an empty list; the pairs follow the map's iteration order.
		if (headers == null) {
			return null;
		}
		ArrayList<String[]> list = new ArrayList<String[]>();
		for (Map.Entry<String, String> e : headers.entrySet()) {
			list.add(new String[] { e.getKey(), e.getValue() });
		}
		return list;
	}

	/** Takes the file name a download response gives in its Content-Disposition header. */
	public static void parseHeaders(HttpRequest request, String[] names, String[] values) {
		// names and values are parallel arrays with one index for both. The file name is
		// everything after "filename=" with quotes removed and blanks trimmed, and when there are
		// several Content-Disposition headers the last one wins. Example: attachment; filename="a
		// b.pdf" gives a b.pdf.
		for (int i = 0; i < names.length; i++) {
			if ("content-disposition".equalsIgnoreCase(names[i]) && values[i] != null) {
				int at = values[i].toLowerCase().indexOf("filename=");
				if (at >= 0) {
					request.fileName = values[i].substring(at + 9).replace("\"", "").trim();
				}
			}
		}
	}

	public static void applyHeaders(HttpRequest request, String[] names, String[] values) {
		parseHeaders(request, names, values);
	}

	/**
	 * Keeps a response in the app's cache folder under a new cache name, which the request takes
	 * as its userData; false when it cannot be written.
	 */
	public static boolean writeCache(byte[] data, HttpRequest request, String suffix) {
		// userData is set before the write, so it holds the new cache name even when the write
		// fails and false comes back. The file path is currentApp.getProperties() followed by that
		// name; a null currentApp throws NullPointerException, which the catch also turns into
		// false.
		try {
			request.userData = request.createId(suffix);
			FileUtil.writeFile(data, AppManager.currentApp.getProperties() + request.userData);
			return true;
		} catch (Exception e) {
			Logger2.logMsc("writeCache: " + e);
			return false;
		}
	}

	public static boolean saveCache(byte[] data, HttpRequest request, String suffix) {
		return writeCache(data, request, suffix);
	}

	/** The key the app's encrypted requests, responses and stored passwords use: the current app's cipher key. */
	public static String getCipherKey() {
		// Needs a current app, or it throws NullPointerException; every caller gets the key that
		// AppManager.buildCipherKey makes from the app's appKey.
		return AppManager.buildCipherKey(AppManager.currentApp.appKey);
	}

	/**
	 * getEncryptKey and getSecretKey forward to getCipherKey.
	 */
	public static String getEncryptKey() {
		return getCipherKey();
	}

	public static String getSecretKey() {
		return getCipherKey();
	}

	// ---- threads and memory ----

	/** Runs later on the main (UI) thread. */
	public static void post(Runnable r) {
		// A Handler on the main Looper queues the runnable, so it runs after the current
		// main-thread work even when the caller is already on that thread; it never runs before
		// post returns.
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * execute, postRunnable, runLater and runOnUiThread forward to post, so none of them runs the
	 * code at once.
	 */
	public static void execute(Runnable r) {
		post(r);
	}

	public static void postRunnable(Runnable r) {
		post(r);
	}

	public static void runLater(Runnable r) {
		post(r);
	}

	public static void runOnUiThread(Runnable r) {
		post(r);
	}

	/** Runs on a thread of its own. */
	public static void startThread(Runnable r) {
		// A new thread for each call, which nothing joins; an exception in r ends that thread and
		// never reaches the caller.
		new Thread(r).start();
	}

	/**
	 * runAsync, runInBackground and applyViewSettings start a new thread through startThread.
	 */
	public static void runAsync(Runnable r) {
		startThread(r);
	}

	public static void runInBackground(Runnable r) {
		startThread(r);
	}

	public static void applyViewSettings(Runnable r) {
		startThread(r);
	}

	public static void yieldThread() {
		Thread.yield();
	}

	public static void toggleBusy() {
		// The flag flips on each call and is not set to a value, so start and end calls have to
		// pair up; one extra call leaves it inverted.
		busy = !busy;
	}

	/** Gives memory back after large buffers are dropped. */
	public static void gc() {
		// System.gc is only a request, which the runtime may ignore.
		System.gc();
	}

	/**
	 * cleanup through refresh all forward to gc.
	 */
	public static void cleanup() {
		gc();
	}

	public static void clear() {
		gc();
	}

	public static void clearBuffer() {
		gc();
	}

	public static void clearCache() {
		gc();
	}

	public static void releaseMemory() {
		gc();
	}

	public static void refresh() {
		gc();
	}

	public static void logTimeCheck() {
		Logger2.logMsc("time checked at " + System.currentTimeMillis());
	}

	/** The markup of an element, for the log. */
	public static String toDebugString(Object element) {
		return XmlHelper.toXmlString(element);
	}
}
