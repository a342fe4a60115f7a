/*
 * Specializes NativeWebWindow with its own prototype, chained to NativeWebWindow._PROTOTYPE, and a
 * fixed toString; evalNative adds no IDs and forwards every call to the parent.
 */
package com.calvolia.adapter.dhs;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.bridge.NativeWebWindow;

public class  DHS_WebView extends NativeWebWindow {
	@Override
	public void evalNative(int paramInt1, JsArray paramRuntime, int paramInt2, int paramInt3) {
		super.evalNative(paramInt1, paramRuntime, paramInt2, paramInt3);
	}
	
	public static final JsObject _PROTOTYPE = new JsObject(NativeWebWindow._PROTOTYPE);
	public DHS_WebView(JsObject paramPrototype, Object paramWindow, Object paramTag) {
		super(paramPrototype, paramWindow, paramTag);
		// Replaces the prototype that was passed in once the parent constructor has run, so every
		// instance ends up on _PROTOTYPE.
		this.__proto__ = _PROTOTYPE;
	}
	
	public static final int ID_INIT = 460000;//初始化
	public static final int ID_URL = 460001;
	public static final int ID_SET_URL = 460002;
	@Override
	public String toString() {
		return "[object WebWindow]";
	}
}
