/*
 * Decodes URL-encoded text as UTF-8 through URLDecoder.
 */
package com.calvolia.engine;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Reads text fields that were URL-encoded (StringUtil.encodeField).
 */
public class StringCodec {
	/** The UTF-8 text of a URL-encoded field; IllegalArgumentException when it is malformed. */
	public static String decode(String s) {
		// URLDecoder also turns '+' into a space.
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
