/*
 * Declares what a command exposes: its URL, target, cache string, kind byte, default flag and
 * click listener.
 */
package com.calvolia.widget;

public abstract interface Command {
  public abstract String getUrl();
  public abstract boolean isDefault();
  public abstract ClickListener getListener();
  public abstract void setDefault(boolean paramBoolean);
  public abstract void setTarget(String paramString);
  public abstract String getTarget();
  public abstract byte getKind();
  public abstract String getCache();
}
