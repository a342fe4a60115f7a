/*
 * Callback for a click on a widget, with coordinates and click count.
 */
package com.calvolia.widget;

public abstract interface ClickListener
{
  public abstract void componentClick(BaseWidget container, int kx, int ky, int clickCount);
}
