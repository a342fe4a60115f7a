/*
 * Checked-state contract: set the checked flag and read it back.
 */
package com.calvolia.widget;

public abstract interface Selectable
{
	//设置状态
  public abstract void setChecked(boolean paramBoolean);
  
  //判断是否选中
  public abstract boolean isChecked();
}
