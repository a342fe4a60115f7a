/*
 * Supplies the script-side createDocument call, which always returns a fresh, empty XMLDocument
 * regardless of its arguments.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;

public class Implementation extends JsObject {

    public static final JsObject prototype = new JsObject(JsObject.OBJECT_PROTOTYPE)
    		.addNative("createDocument", 130001, 3);

    public Implementation() {
        super(prototype);
    }

    public void evalNative(int index, JsArray group, int base, int count) {
        switch (index) {
            case 130001:
               {
            	// The three declared arguments are never read.
            	Object doc = new XMLDocument();
                group.set(base, doc);
                break;
               }
           default:
                super.evalNative(index, group, base, count);
        }
    }

    public String toString() {
        return "[object Implementation]";
    }
}
