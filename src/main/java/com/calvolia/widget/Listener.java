/*
 * Callback receiving the widget that was selected.
 */
package com.calvolia.widget;

public abstract interface Listener
{
  public abstract void onComponentSelected(BaseWidget node);
}
