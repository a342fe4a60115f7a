/*
 * Wraps four modifier-key flags, fixed at construction, as read-only script properties; each
 * native index returns one stored flag and unknown indexes fall through to JsObject.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;

/**
 * 按键事件
 */
public class KeyEvent2 extends JsObject {
	public static final JsObject prototype = new JsObject(JsObject.OBJECT_PROTOTYPE)
			.addNative("altkey", 280001, -1)
			.addNative("ctrlkey", 280003, -1)
			.addNative("shiftkey", 280005, -1)
			.addNative("metakey", 280007, -1);

	/**
	 * Set only by the constructor; nothing in this class changes them afterwards.
	 */
	boolean altKey;
	boolean ctrlKey;
	boolean shiftKey;
	boolean metaKey;
	
	KeyEvent2(boolean altKey, boolean ctrlKey, boolean shiftKey, boolean metaKey) {
		super(prototype);
		this.altKey = altKey;
		this.ctrlKey = ctrlKey;
		this.shiftKey = shiftKey;
		this.metaKey = metaKey;
	}

	public void evalNative(int index, JsArray group, int base, int count) {
		switch (index) {
		case 280001: {
			group.set(base, altKey);
			break;
		}
		case 280003: {
			group.set(base, ctrlKey);
			break;
		}
		case 280005: {
			group.set(base, shiftKey);
			break;
		}
		case 280007: {
			group.set(base, metaKey);
			break;
		}
		default:
			super.evalNative(index, group, base, count);
		}
	}

	public String toString() {
		return "[object KeyEvent]";
	}
}
