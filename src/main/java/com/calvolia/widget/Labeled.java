/*
 * Declares setting label text and reading an integer size.
 */
package com.calvolia.widget;

public abstract interface Labeled
{
  public abstract void setLabelText(String paramString);
  public abstract int getSize();
}
