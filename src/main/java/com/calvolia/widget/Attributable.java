/*
 * Declares the text attributes a widget accepts: font color, typeface, text style, font name,
 * language and a size given as a string.
 */
package com.calvolia.widget;

import android.graphics.Typeface;

public abstract interface Attributable {
  public abstract byte updateSize(String s);
  public abstract void setFontColor(int s);
  public abstract void setTypeface(Typeface s);
  public abstract void setTextStyle(Object id, Object param);
  public abstract boolean applySize(String param);
  public abstract void setFontName(String param);
  public abstract void setLanguage(String param);
}
