/*
 * A plain holder for one compiled regular-expression object, read and written directly.
 */
package com.calvolia.bridge;

/**
 * A regular expression of the script engine: nativeRegex is the compiled form (from
 * FileHelper.compile) that the regex hooks of FileHelper hand to the regex service.
 */
public class PullDownList {
	public Object nativeRegex;
}
