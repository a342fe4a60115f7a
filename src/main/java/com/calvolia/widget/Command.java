package com.calvolia.widget;

public abstract interface Command {
  public abstract String getText();
  public abstract boolean isVisible();
  public abstract ClickListener getClickListener();
  public abstract void setEnabled(boolean paramBoolean);
  public abstract void setName(String paramString);
  public abstract String getLabel();
  public abstract byte getAlign();
  public abstract void setLabel(String paramString);
  public abstract String getHint();
}
