/*
 * A box for one script function, read and written directly.
 */
package com.calvolia.bridge;

import com.b.a.b.JsFunction;

/**
 * Holds the script function an element runs for its fourth event (ScriptedElement.functionHolder).
 */
public class FunctionHolder {
	public JsFunction function;
}
