/*
 * Callback taking a list container, a widget and three layout integers.
 */
package com.calvolia.widget;

public abstract interface ComponentListener
{
  public abstract void onComponentEvent(ListContainer n, BaseWidget2 n1, int marginTop, int maxHeight, int newWidth);

}
