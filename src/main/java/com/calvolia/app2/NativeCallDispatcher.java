/*
 * Maps the operation codes 101, 105, 106 and 107 to factory calls for listeners, window
 * environments, CSS parsers and webview windows; any other code returns null.
 */
package com.calvolia.app2;

import com.calvolia.callback.Handler2;
import com.calvolia.adapter.dhs.AdapterDHS_Runtime;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.css.CssHelper;

public class NativeCallDispatcher implements Handler2 {
	@Override
	public Object handle(int op, Object arg1, Object arg2) {
		Object a1=null, a2=null;
		// When arg2 is an Object[], its first two elements become a1 and a2, and an array shorter
		// than two throws; op 106 uses arg2 itself instead.
		if (arg2 instanceof Object[]) {
			Object[] array = (Object[]) arg2;
			a1 = array[0];
			a2 = array[1];
		}
		Object result = null;
		switch (op) {
		case 107:
			result = AdapterDHS_Runtime.createDHS_WebviewWindow(a1, arg1, a2);
			break;
		case 101:
			result = ScriptBridge.createListener(a1, arg1, a2);
			break;
		case 106:
			result = CssHelper.newParser(null, arg1, arg2);
			break;
		case 105:
			result = ScriptBridge.createWindowEnvironment(a1, arg1, a2);
			break;
		}
		return result;
	}

}
