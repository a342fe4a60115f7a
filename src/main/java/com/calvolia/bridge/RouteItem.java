/*
 * Wraps a Dispatcher route step for scripts and reads mode, description, traffic, range, station
 * and stationCount from it by name. Numeric fields are parsed to doubles, and text fields default
 * to an empty string. stationPosition does not come from the item; it returns a Position handed in
 * through setPosition. Ids not handled go to the parent class.
 */
package com.calvolia.bridge;

import com.calvolia.callback.Dispatcher;
import com.calvolia.engine.StringUtil;

public class RouteItem extends com.b.a.b.JsObject {

	public static final com.b.a.b.JsObject PROTOTYPE;

	static {
		com.b.a.b.JsObject proto = new com.b.a.b.JsObject(
                 com.b.a.b.JsObject.OBJECT_PROTOTYPE);
         PROTOTYPE =proto 
                 .addNative("mode",
                            540000,
                            -1)
                 .addNative("description", 
                            540002,
                            -1)
                .addNative("traffic",
                            540004,
                            -1)
                .addNative("range",
                            540006,
                            -1)
                 .addNative("station",
                            540008,
                            -1)
                .addNative("stationCount",
                            540010,
                            -1)
                .addNative("stationPosition",
               			   540012,
               			   -1);
	}

	private Dispatcher item;
	/**
	 * Set only through setPosition; until then, stationPosition leaves the slot unchanged.
	 */
	private Position position;
	
	/**
	 * A non-Dispatcher argument leaves item null, so every item-backed read leaves its slot
	 * unchanged.
	 */
	public  RouteItem(Object latlon) {
		super(PROTOTYPE);
		if(latlon instanceof Dispatcher)
			item = (Dispatcher)latlon;
	}

	public void evalNative(int fnId, com.b.a.b.JsArray stack, int argsBase,
			int nArgs) {
		String s;
		switch (fnId) {
		// Parsed like range and stationCount: a null or undefined reply leaves the slot unchanged,
		// and non-numeric text throws NumberFormatException.
		case 540000:
			if(item != null){
				s=(String)item.dispatch(null, "mode",-1, null);
				if(!StringUtil.isNullOrUndefined((Object) s))
					stack.set(argsBase, Double.parseDouble(s));
			}
			return;
		// Text fields give an empty string for a null reply, but only while an item is attached;
		// traffic and station behave the same way.
		case 540002:
			if(item != null){
				s=(String)item.dispatch(null, "description",-1, null);
				stack.set(argsBase, s == null ? "" : s);
			}
			return;
		case 540004:
			if(item != null){
				s=(String)item.dispatch(null, "traffic",-1, null);
				stack.set(argsBase, s == null ? "" : s);
			}
			return;
		case 540006:
			if(item != null){
				s=(String)item.dispatch(null, "range",-1, null);
				if(!StringUtil.isNullOrUndefined((Object) s))
					stack.set(argsBase, Double.parseDouble(s));
			}
			return;
		case 540008:
			if(item != null){
				s=(String)item.dispatch(null, "station",-1, null);
				stack.set(argsBase,s == null ? "" : s);
			}
			return;
		case 540010:
			if(item != null){
				s=(String)item.dispatch(null, "stationCount",-1, null);
				if(!StringUtil.isNullOrUndefined((Object) s))
					stack.set(argsBase, Double.parseDouble(s));
			}
			return;
		// Read from the field set by setPosition, independent of whether item is attached.
		case 540012:
				if(position!=null)
					stack.set(argsBase, position);
				return;
		}
		super.evalNative(fnId, stack, argsBase, nArgs);
	}
	
	public void setPosition( Position p) {
		position = p;
	}

	public String toString() {
		return "[object RouteItem]";
	}
	
	/**
	 * Clears item only; position stays set.
	 */
	public void  dispose() {
		super.dispose();
		item = null;
	}
}
