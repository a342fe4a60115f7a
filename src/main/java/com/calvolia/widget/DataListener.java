package com.calvolia.widget;

public abstract interface DataListener
{
  public abstract void onDataChanged(Node2 node);
}
