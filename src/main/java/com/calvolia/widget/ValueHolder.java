/*
 * Two independent abstract methods with no shared state; each implementer decides how the string
 * is parsed.
 */
package com.calvolia.widget;

/**
 * A widget whose shown value can be set from a string (script or markup) and that reports the
 * smallest width it needs.
 */
public interface ValueHolder {
	public void readByte(String value);

	public int getMinWidth();
}
