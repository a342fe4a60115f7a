/*
 * Script object for a server message: scripts read and write eventCode, and getInstallPackage
 * passes its path argument to the engine as a single command. The constructor exposes the
 * application object and the SystemModule instance as script variables and gives the object a
 * freshly built global scope chain.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;

public class ServerMsgObject extends com.b.a.b.JsObject {

	public static final com.b.a.b.JsObject nativeProto = new com.b.a.b.JsObject(
			com.b.a.b.JsObject.OBJECT_PROTOTYPE).addNative("eventCode",
			200002, -1).addNative(
			"getInstallPackage", 200004, 1);

	// 事件编码
	int eventCode = -1;

	public ServerMsgObject(com.b.a.b.JsObject application) {
		super(nativeProto);
		this.addVar("application", application);
		this.addVar("msc", SystemModule.getInstance());
		scopeChain = GlobalObjectFactory.buildGlobalScope();

	}

	@Override
	public void evalNative(int id, JsArray mg, int funcArgsPC, int resultPC) {
		switch (id) {
		// eventCode 读取
		case 200002:

			mg.set(funcArgsPC, eventCode);
			break;
		// eventCode 赋值
		case 200003:
			// Stored as given; scripts read -1 until the first assignment.
			eventCode = mg.getInt(funcArgsPC);
			break;
		// getInstallPackage
		case 200004:

			String path = mg.getString(funcArgsPC + 2);
			ScriptBridge.engine.processCmd(null,
					(byte) 35, path);

			break;
		default:
			super.evalNative(id, mg, funcArgsPC, resultPC);
			break;
		}
	}

	@Override
	public String toString() {
		return "[object servermsg]";
	}

}
