/*
 * Callback notified with the styled element whose data changed.
 */
package com.calvolia.widget;

public abstract interface DataListener
{
  public abstract void onDataChanged(StyledElement node);
}
