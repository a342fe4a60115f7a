/*
 * Controller contract: dpi setting, a page event hook returning boolean, finish.
 */
package com.calvolia.widget;

public interface Controller
{
  public abstract void setDpi(byte dpi);
  public abstract boolean onEvent(boolean App, Page p);
  public abstract void onFinish();
}
