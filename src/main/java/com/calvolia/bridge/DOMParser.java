/*
 * Lets scripts parse a string into an XMLDocument. parseFromString hands a new XMLDocument and the
 * first script argument to FileHelper.parseDocument. It returns the parsed document, or null when
 * parsing yields none.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;

public class DOMParser extends JsObject {
	public final static JsObject domParserPrototype = new JsObject(JsObject.OBJECT_PROTOTYPE)
		.addNative("parseFromString", 0x222E1, 1);

    public DOMParser(){
    	super(domParserPrototype);
    }

    @Override
    public void evalNative(int i,JsArray v,int base,int n){
    	switch(i){
    	case 0x222E0:
    		break;
    	case 0x222E1:
    		
    		XMLDocument xmld = FileHelper.parseDocument(new XMLDocument(), v.getString(base+2));
    		if (xmld != null) {
      			Object result = xmld;
      			v.set(base, result);
      		} else {
      			v.set(base, null);
      		}
    		break;
    	default:
    		super.evalNative(i, v, base, n);
    		break;
    	}
    }

	@Override
	public String toString() {
		return "[object DOMParser]";
	}
}
