/*
 * Callbacks for a resize to a new size and a long press.
 */
package com.calvolia.widget;

public abstract interface ComponentListener2
{
  public abstract void onResize(int newWidth, int newHeight);

  public abstract void onLongPress(int x, int y);

}
