package com.calvolia.widget;

import android.graphics.Typeface;

public abstract interface Attributable {
  public abstract byte parseByte(String s);
  public abstract void setSize(int s);
  public abstract void setTypeface(Typeface s);
  public abstract void applyPair(Object id, Object param);
  public abstract String getText();
  public abstract boolean isValid(String param);
  public abstract String getName();
  public abstract void setName(String param);
  public abstract void setHint(String param);
  public abstract Object getValue();
  public abstract String getDescription();
  public abstract int getCount();
}
