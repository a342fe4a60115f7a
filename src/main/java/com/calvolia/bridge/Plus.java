/*
 * Root script object that exposes the PlusWebview singleton as webview through its shared
 * prototype; all native calls go on to JsObject.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;

public class Plus extends JsObject {
	public final static JsObject plusPrototype = new JsObject(
			JsObject.OBJECT_PROTOTYPE);

	Object owner;

	public Plus(Object owner) {
		super(plusPrototype);
		// Runs on every construction and writes to the shared prototype, so every Plus instance
		// sees the same webview value.
		plusPrototype.addVar("webview", PlusWebview.getInstance());
		this.owner = owner;
	}

	@Override
	public void evalNative(int code, JsArray mg, int _this, int level) {
		super.evalNative(code, mg, _this, level);
	}

	@Override
	public String toString() {
		return "[object Plus]";
	}
}
