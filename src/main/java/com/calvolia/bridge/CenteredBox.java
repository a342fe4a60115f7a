/*
 * Exposes a script-side document object whose methods are native calls picked by numeric code. One
 * static prototype maps each method name to a code and an argument count. evalNative switches on
 * that code, reads the first argument at target + 2 and writes any result into the target slot.
 * Element lookup, element creation and XML loading go to FileHelper, together with the context
 * given at construction, and the title reads the current frame's page info.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.Logger2;
import com.calvolia.widget.UiManager;

public class CenteredBox extends JsObject {

	/**
	 * Built once and shared by every instance, including the single Implementation object. body is
	 * registered with -1 instead of an argument count, and its handler reads no argument slot.
	 */
	final public static JsObject documentPrototype  = new JsObject(JsObject.OBJECT_PROTOTYPE)
			.addNative("write", 40001, 1)
			.addNative("load", 40008, 1)
			.addNative("loadXML", 40009, 1)
			.addNative("getElementById", 40002, 1)
			.addNative("getElementByName", 40011, 1)
			.addNative("getElementsByName", 40003, 1)
			.addNative("getElementsByTagName", 40013, 1)
			.addNative("createElement", 40006, 1)
			.addNative("createDocument", 40007, 0)
			.addVar("implementation", new Implementation())
			.addNative("body", 40012, -1);
	
	public Object context = null;

	public CenteredBox(Object context) {
		super(documentPrototype);
		this.context = context;
		
		addVar("title", new JsFunction(40004, -1));
	}
	
    /**
     * The JsArray parameter shadows the context field, so the page context must be reached as
     * this.context; codes not handled here fall through to JsObject.
     */
    public void evalNative(int index, JsArray context, int target, int start)  {
        switch (index) {
        	case 40001: // write
        		String msg = context.getString(target + 2);
        		System.out.println(msg);
        		Logger2.logMsc(msg);
        		break;
        	case 40002: // getElementById
        		String id = context.getString(target + 2);
        		context.set(target, FileHelper.getElementById(this.context, id, this));
        		break;
        	// getElementsByName, getElementByName and getElementsByTagName differ only in the two
        	// flags passed to FileHelper.getElements: true/false, false/false and true/true.
        	case 40003: // getElementsByName
        		String name = context.getString(target + 2);
        		context.set(target, FileHelper.getElements(this.context, name, this, true, false));
        		break;
        	case 40011: // getElementByName
        		String nameStr = context.getString(target + 2);
        		context.set(target, FileHelper.getElements(this.context, nameStr, this, false, false));
        		break;
        	case 40004: // get document title
        		context.set(target, UiManager.getCurrentFrame().pageInfo.getTitle());
        		break;
        	case 40005: // set document title
        		// The assigned value arrives in slot target.
        		UiManager.getCurrentFrame().pageInfo.setTitle(context.getString(target));
        		break;
        	case 40006: // createElement
        		String name2 = context.getString(target + 2);
        		context.set(target, FileHelper.createElement(this.context, name2, this));
        		break;
        	case 40007: // createDocument
        		context.set(target, new XMLDocument());
        		break;
        	case 40008: // load	(url)
        		String url = context.getString(target + 2);
        		// The receiver is read from the target slot before the result overwrites it; on
        		// anything but an XMLDocument the cast throws ClassCastException.
        		XMLDocument doc = (XMLDocument)context.getObject(target);
        		context.set(target, FileHelper.load(doc, url));
        		break;
        	case 40009: // loadXML (content)
        		String content = context.getString(target + 2);
        		XMLDocument doc2 = (XMLDocument)context.getObject(target);
        		context.set(target, FileHelper.parseDocument(doc2, content));
        		break;
        	case 40012: // body
        		context.set(target, FileHelper.getBody(this.context, this));
        		break;
        	case 40013: // getElementsByTagName
        		String name3 = context.getString(target + 2);
        		context.set(target, FileHelper.getElements(this.context, name3, this, true, true));
        		break;
        	default:
        		super.evalNative(index, context, target, start);
        		break;
        		
        }
    }

    public String toString() {
        return "[object MSCDocument]";
    }

}
