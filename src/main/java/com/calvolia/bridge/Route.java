/*
 * Wraps a Dispatcher route for scripts and reads mode, description, range, routeTime and
 * getRoutesTraffic from it by name. Numeric fields are parsed to doubles, description falls back
 * to an empty string, and the traffic reply is passed on unconverted. No setters are handled, and
 * ids not handled go to the parent class.
 */
package com.calvolia.bridge;

import com.calvolia.callback.Dispatcher;
import com.calvolia.engine.StringUtil;

/**
 * 路线对象
 *
 */
public class Route extends com.b.a.b.JsObject {
	public static final com.b.a.b.JsObject PROTOTYPE ;

	static {
		com.b.a.b.JsObject proto = new com.b.a.b.JsObject(
                 com.b.a.b.JsObject.OBJECT_PROTOTYPE);
         PROTOTYPE =proto 
                 .addNative("mode",
                            390000,
                            -1)
                 .addNative("description",
                            390002,
                            -1)
                .addNative("range",
                            390004,
                            -1)
                 .addNative("routeTime",
                            390006,
                            -1)
                .addNative("getRoutesTraffic",
                            390008,
                            0);
	}
	
	/**
	 * Null when built from a non-Dispatcher or after dispose; every read then leaves the stack
	 * slot unchanged.
	 */
	public Dispatcher item=null;//item of ui element
	
	public Route(Object item) {
		super(PROTOTYPE);
		if(item instanceof Dispatcher)
			this.item=(Dispatcher)item;
	}

	public void evalNative(int fnId, com.b.a.b.JsArray stack, int argsBase,
			int nArgs) {
		String s;
		switch (fnId) {
		// Numeric text is parsed to a double. A reply that StringUtil.isNullOrUndefined rejects
		// leaves the slot unchanged, and non-numeric text throws NumberFormatException; range and
		// routeTime work the same way.
		case 390000:
			if(item != null){				
				s=(String)item.dispatch(null, "mode",-1, null);
				if(!StringUtil.isNullOrUndefined((Object) s))
					stack.set(argsBase, Double.parseDouble(s));
			}
			return;
		case 390002:
			if(item != null){
				s=(String)item.dispatch(null, "description",-1, null);
				stack.set(argsBase, s == null ? "" : s);
			}
			return;
		case 390004:
			if(item != null){
				s=(String)item.dispatch(null, "range",-1, null);
				if(!StringUtil.isNullOrUndefined((Object) s))
					stack.set(argsBase, Double.parseDouble(s));
			}
			return;
		case 390006:
			if(item != null){
				s=(String)item.dispatch(null, "routeTime",-1, null);
				if(!StringUtil.isNullOrUndefined((Object) s))
					stack.set(argsBase, Double.parseDouble(s));
			}
			return;
		// The traffic reply is passed to the script exactly as item returns it.
		case 390008:
			if(item != null){
				stack.set(argsBase, item.dispatch(null, "getRoutesTraffic",-1, null));
			}
			return;
		}
		super.evalNative(fnId, stack, argsBase, nArgs);
	}
	
	public String toString() {
		return "[object Route]";
	}
	
	public  void  dispose() {
		super.dispose();
		item = null;
	}
}
