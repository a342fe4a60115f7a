/*
 * Declares the font setters and getters an element offers: a text style with its paint, a colour,
 * a family, a typeface and a size given as text.
 */
package com.calvolia.widget;

import android.graphics.Typeface;

/**
 * An element whose text font (style, paint, colour, family, typeface, size) can be set from
 * markup, CSS or script.
 */
public interface FontHolder {
	public void setTextStyle(Object textStyle, Object textPaint);

	public void setFontColor(int color);

	public int getFontColor();

	public void setFontFamily(String family);

	public String getFontFamily();

	public void setTypeface(Typeface typeface);

	public void setFontSize(String fontSize);
}
