package com.calvolia.bridge;

import com.b.a.b.b_2;
import com.b.a.b.g;

public class Plus extends g {
	public final static g plusPrototype = new g(
			g.OBJECT_PROTOTYPE);

	Object owner;

	public Plus(Object owner) {
		super(plusPrototype);
		// Every construction registers the shared PlusWebview singleton on the shared prototype,
		// so all Plus objects see the same webview.
		plusPrototype.addVar("webview", PlusWebview.getInstance());
		this.owner = owner;
	}

	@Override
	public void evalNative(int code, b_2 mg, int _this, int level) {
		super.evalNative(code, mg, _this, level);
	}

	@Override
	public String toString() {
		return "[object Plus]";
	}
}
