package com.calvolia.widget;

public interface Checkable
{
  public abstract void bind(Object d);
  public abstract Object getData();
  public abstract String getKey();
  public abstract String getTitle();
  public abstract void release();
}
