/*
 * Checked error CssParser throws when a declaration block lacks its '{'.
 */
package com.calvolia.css;

public class CssParseException extends Exception {

	CssParseException(String message) {
		super(message);
	}
}
