/*
 * Acts as a script-callable function that routes native ids to static handlers in other bridge
 * classes, passing the script call frame unchanged. Ids it does not know fall through to
 * JsFunction.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.b.a.b.JsObjectFactory;

class NativeBridge extends JsFunction {
	public NativeBridge(JsObjectFactory source, int nativeId, JsObject namespace, int base, int firstVar) {
		super(source, nativeId, namespace, base, firstVar);
	}
	
	public void evalNative(int index, JsArray group, int base, int count) {
		switch (index) {
			case 180001:
				CalendarObject.formatDate(index, group, base, count);
				break;
			case 180002:
				CalendarObject.deleteEvent(index, group, base, count);
				break;
			// Contact.initialize takes no arguments, so the script call frame is not passed on.
			case 300005:
				Contact.initialize();
				break;
			case 300002:
				Contact.findContact(index, group, base, count);
				break;
			case 300003:
				Contact.listContacts(index, group, base, count);
				break;
			case 300004:
				Contact.isContactValid(index, group, base, count);
				break;
			case 300007:
				Contact.isSameContact(index, group, base, count);
				break;
			case 150007:
				SmsHandler.sendSmsNative(index, group, base, count);
				break;
			case 3400004:
				FileManager.handleNative(index, group, base, count);
				break;				
			default:
			super.evalNative(index, group, base, count);
		}
	}
}
