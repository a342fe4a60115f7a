/*
 * Script object whose clearStyle, linkStyle and resetStyle calls are each forwarded to the engine
 * as one command.
 */
package com.calvolia.bridge;

import com.b.a.b.JsObject;
import com.b.a.b.JsArray;

public class StyleSheetObject extends JsObject {

	public final static JsObject nativeProto = new JsObject(JsObject.OBJECT_PROTOTYPE).addNative(
			"clearStyle", 510001, 2)
			.addNative("linkStyle",
					510002, 1)
			.addNative("resetStyle",
					510003, 2);

	public StyleSheetObject() {
		super(nativeProto);
	}

	@Override
	public void evalNative(int id, JsArray mg, int funcArgsPC, int resultPC) {
		switch (id) {
		// clearStyle
		case 510001: {
			// clearStyle and resetStyle ignore their arguments and write no result.
			ScriptBridge.engine.processCmd(null,
					(byte) 95, null);
			break;
		}
		// linkStyle
		case 510002: {
			String appName = mg.getString(funcArgsPC + 2);
			// linkStyle returns true to the script only when the engine command returns 0; any
			// other return value gives false.
			if (ScriptBridge.engine.processCmd(null,
					(byte) 96, appName) == 0) {
				mg.set(funcArgsPC, true);
			} else {
				mg.set(funcArgsPC, false);
			}
			break;
		}
		// resetStyle
		case 510003: {
			ScriptBridge.engine.processCmd(null,
					(byte) 97, null);
			break;
		}
		default: {
			super.evalNative(id, mg, funcArgsPC, resultPC);
		}
		}
	}

	@Override
	public String toString() {
		return "[object StyleSheet]";
	}

}
