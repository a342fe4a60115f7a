/*
 * Single-method contract: refresh takes no arguments and returns nothing.
 */
package com.calvolia.widget;

public interface ValueTask
{
  public abstract void refresh();
}
