package com.calvolia.widget;

public abstract interface ComponentListener
{
  public abstract void onRender(ListContainer n, BaseWidget2 n1, int marginTop, int maxHeight, int newWidth);

}
