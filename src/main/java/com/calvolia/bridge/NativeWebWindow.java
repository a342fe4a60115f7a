/*
 * The script-side window object of a page, whose handler properties are reached through numbered
 * natives. Scripts read or assign onload, onresize and the other handlers through the prototype's
 * native indices, which evalNative turns into reads and writes of the handler fields. The native
 * side later runs a stored handler through the matching no-argument method, or ontouchmove with
 * its argument. Each of these methods passes the function to FileHelper.callHandler with this
 * window as the receiver. dispose drops the handlers, the document and the page so that nothing
 * more runs on a closed window.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;

/**
 * The window of a page, the scope its scripts run in: window, document, location, msc and plus,
 * and the handlers of the page's events, which the native side fires through
 * ScriptBridge.dispatchCall. Names the window lacks are looked up in the application.
 */
public class NativeWebWindow extends JsObject {

	/**
	 * Each handler is registered under an odd index with argc -1; evalNative answers that index by
	 * reading the field and the next even index by storing into it. showWaitingBox alone is a
	 * method, taking two arguments.
	 */
	public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE)
			.addNative("onload", 10001, -1)
			.addNative("onunload", 10003, -1)
			.addNative("onresize", 10005, -1)
			.addNative("onreset", 10007, -1)
			.addNative("onsubmit", 10009, -1)
			.addNative("onclose", 10011, -1)
			.addNative("onresume", 10013, -1)
			.addNative("onlayoutend", 10015, -1)
			.addNative("ontouchmove", 10017, -1)
			.addNative("showWaitingBox", 10019, 2);

	public String windowId;
	/** The page (BaseWindow) of this window. */
	public Object windowInstance;
	/** The window of the page this one was opened from. */
	public Object parent;
	public CenteredBox document;

	JsFunction onload;
	public JsFunction onUnload;
	JsFunction onresize;
	JsFunction onreset;
	JsFunction onSubmit;
	JsFunction onclose;
	JsFunction onResume;
	public JsFunction onLayoutend;
	JsFunction ontouchmove;

	/**
	 * The app becomes the scope chain, so names the window lacks resolve there. The page object
	 * feeds both the document and location, and binding is kept as the parent window.
	 */
	public NativeWebWindow(JsObject app, Object scope, Object binding) {
		super(_PROTOTYPE);
		scopeChain = app;
		windowInstance = scope;
		parent = binding;
		document = new CenteredBox(scope);
		addVar("window", this);
		addVar("document", document);
		addVar("location", new Location2(scope));
		addVar("msc", SystemModule.getInstance());
		addVar("plus", new Plus(this));
	}

	/**
	 * The value being assigned is read from stack[sp], and any value being read back is written to
	 * the same slot. Assigning null clears that handler.
	 */
	public void evalNative(int index, JsArray stack, int sp, int argc) {
		switch (index) {
		case 10001: stack.set(sp, onload); break;
		case 10002: onload = (JsFunction) stack.getValue(sp); break;
		case 10003: stack.set(sp, onUnload); break;
		case 10004: onUnload = (JsFunction) stack.getValue(sp); break;
		case 10005: stack.set(sp, onresize); break;
		case 10006: onresize = (JsFunction) stack.getValue(sp); break;
		case 10007: stack.set(sp, onreset); break;
		case 10008: onreset = (JsFunction) stack.getValue(sp); break;
		case 10009: stack.set(sp, onSubmit); break;
		case 10010: onSubmit = (JsFunction) stack.getValue(sp); break;
		case 10011: stack.set(sp, onclose); break;
		case 10012: onclose = (JsFunction) stack.getValue(sp); break;
		case 10013: stack.set(sp, onResume); break;
		case 10014: onResume = (JsFunction) stack.getValue(sp); break;
		case 10015: stack.set(sp, onLayoutend); break;
		case 10016: onLayoutend = (JsFunction) stack.getValue(sp); break;
		case 10017: stack.set(sp, ontouchmove); break;
		case 10018: ontouchmove = (JsFunction) stack.getValue(sp); break;
		// The optional text arguments sit at sp+2 and sp+3, and a missing one is passed as null.
		// The new box is returned to the script so it can be closed later.
		case 10019:
			WaitingBox box = new WaitingBox(this);
			box.show(argc > 0 ? stack.getString(sp + 2) : null, argc > 1 ? stack.getString(sp + 3) : null);
			stack.set(sp, box);
			break;
		// Indices this window does not own, such as those of its Object prototype, go to JsObject.
		default:
			super.evalNative(index, stack, sp, argc);
		}
	}

	/**
	 * Every handler method calls its function with this window as the receiver and no argument,
	 * returning what callHandler returns.
	 */
	public Object onload() {
		return FileHelper.callHandler(onload, this, null);
	}

	public Object onUnload() {
		return FileHelper.callHandler(onUnload, this, null);
	}

	public Object onresize() {
		return FileHelper.callHandler(onresize, this, null);
	}

	public Object onreset() {
		return FileHelper.callHandler(onreset, this, null);
	}

	public Object onSubmit() {
		return FileHelper.callHandler(onSubmit, this, null);
	}

	public Object onclose() {
		return FileHelper.callHandler(onclose, this, null);
	}

	public Object onResume() {
		return FileHelper.callHandler(onResume, this, null);
	}

	public Object onLayoutend() {
		return FileHelper.callHandler(onLayoutend, this, null);
	}

	/**
	 * The touch data the native side passes goes on to the handler unchanged.
	 */
	public Object ontouchmove(Object args) {
		return FileHelper.callHandler(ontouchmove, this, args);
	}

	/** Fires onresume as the native side does when the app comes back to the front. */
	public void callbackOnResume() {
		// Goes through the same dispatch path the native side uses, not a direct call of
		// onResume().
		ScriptBridge.dispatchCall(this, this, 28, null);
	}

	/**
	 * Clears the handlers, the document and the page before the base JsObject cleanup. parent and
	 * windowId keep their values.
	 */
	public void dispose() {
		onload = onUnload = onresize = onreset = onSubmit = onclose = onResume = onLayoutend = ontouchmove = null;
		document = null;
		windowInstance = null;
		super.dispose();
	}

	public String toString() {
		return "[object Window]";
	}
}
