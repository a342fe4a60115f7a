/*
 * A ScalablePanel carrying a public, initially null reference to a BaseWidget.
 */
package com.calvolia.widget;

public class NodeView extends ScalablePanel{
	public BaseWidget node = null;
	public NodeView(int w,int h){
		super(w,h);
	}
}
