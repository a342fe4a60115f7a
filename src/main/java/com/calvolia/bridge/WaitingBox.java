/*
 * A script-visible waiting dialog with a readable and writable caption, an oncancel callback and a
 * close action. show builds the MessageBox. In "block" mode it is a toast, and otherwise it is a
 * message box whose click hides it and calls the callback with the owner. Until show runs, box is
 * null, so caption writes are only stored and close does nothing.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.engine.StringUtil;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.ClickListener;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.UiManager;

class WaitingBox extends JsObject {
	protected JsFunction callback;
	protected String message;
	protected MessageBox box;
	protected JsObject owner;
	public static final JsObject waitingPrototype = new JsObject(OBJECT_PROTOTYPE).addNative("oncancel", 50003, -1)
			.addNative("caption", 50001, -1).addNative("close", 50005, 0);

	public WaitingBox(JsObject owner) {
		super(waitingPrototype);
		this.owner = owner;
	}

	public void evalNative(int method, JsArray args, int paramFirst, int paramLast) {
		switch (method) {
		case 50001:
			args.set(paramFirst, message);
			break;
		case 50002:
			// A caption set before show is overwritten by the message that show receives.
			message = args.getString(paramFirst);
			if (box != null)
				box.updateMessage(message);
			break;
		case 50003:
			args.set(paramFirst, callback);
			break;
		case 50004:
			callback = (JsFunction) args.getObject(paramFirst);
			break;
		case 50005:
			if (box != null)
				box.hide();
			break;
		default:
			super.evalNative(method, args, paramFirst, paramLast);
		}
	}

	void show(String message, String type) {
		this.message = message;
		if (this.message == null) {
			this.message = "";
		}
		// Any type other than "block", including null, takes the message-box path.
		if (StringUtil.isEqual("block", type)) {
			box = new MessageBox(1);
			box.showToast(this.message);
		} else {
			box = new MessageBox(1);
			box.removeClickListener(new ClickListener() {
				// Hides and disposes the box and nulls it so a later close does nothing. It then
				// calls the script callback with the owner in slots 0 and 1.
				public void componentClick(BaseWidget comp, int x, int y, int obj) {
					box.hide();
					box.dispose();
					box = null;
					try {
						if (callback != null) {
							JsArray mgs = new JsArray();
							mgs.set(0, owner);
							mgs.set(1, owner);
							mgs.set(2, callback);
							callback.call(mgs, 1, 0);
						}
					} catch (Exception e) {
						// An error thrown by the script callback is printed and does not reach the
						// widget code.
						e.printStackTrace();
					}
				}
			});
			UiManager.showMessage(box, null, this.message, null, 1, (byte) 6, true, false,
					null);
		}
	}

	public String toString() {
		return "[object WaitingBox]";
	}
}
