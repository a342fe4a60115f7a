/*
 * Exposes a map point to scripts as an object whose properties read and write through a Dispatcher
 * item, by sending it named commands such as "caption" or "setCaption". evalNative picks the
 * command from the native id, converts values for the stack, and hands any id it does not handle
 * to the parent class. When no item is attached, reads give empty strings, cached coordinates or
 * fixed defaults, and writes are dropped. A script function stored through the onRevised setter is
 * later run with no arguments by dispatch().
 */
package com.calvolia.bridge;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.callback.Dispatcher;
import com.calvolia.engine.StringUtil;
import com.calvolia.widget.MapPoint;

public class Position extends com.b.a.b.JsObject {
    /**
     * Shared by every instance; each registered name maps to the id that evalNative switches on,
     * and reviseToMapview alone is registered with 0 rather than -1.
     */
    public static final com.b.a.b.JsObject PROTOTYPE;

	static {
		 com.b.a.b.JsObject proto = new com.b.a.b.JsObject(
                 com.b.a.b.JsObject.OBJECT_PROTOTYPE);
         PROTOTYPE =proto 
                 .addNative("longitude",
                            320003,
                            -1)
                 .addNative("latitude",
                            320005,
                            -1)
                 .addNative("img",
                            320007,
                            -1)
                 .addNative("caption",
                            320009,
                            -1)
                 .addNative("onclick",
                            320022,
                            -1)
                 .addNative("colorcaption",
                            320011,
                            -1)
                 .addNative("phone",
                            320013,
                            -1)
                 .addNative("id",
                            320001,
                            -1)
                 .addNative("href",
                            320015,
                            -1)
                 .addNative("target",
                            320024,
                            -1)
                 .addNative("description",
                            320020,
                            -1)
                 .addNative("onLongClick",
                            320026,
                            -1)
                .addNative("reviseToMapview",
                        	320028,
                        	0)
                 .addNative("onRevised",
 					        320029,
 					        -1);
	}
	
	
	
	/**
	 * Target of every property read and write; it is null when built without a Dispatcher and
	 * again after dispose.
	 */
	public Dispatcher item=null;//item of ui element
	protected com.b.a.b.JsFunction callback=null;

	/**
	 * Script context taken from ScriptBridge.engine only by the constructor that takes an item. It
	 * is passed to reviseToMapview and placed in the callback's stack; with the no-arg constructor
	 * it stays null.
	 */
	private Object context=null;
	/**
	 * Last longitude and latitude parsed from item; returned unchanged when item is null, so they
	 * stay 0 until a read succeeds.
	 */
	double longitude=0;
	double latitude=0;
	/**
	 * Leaves both item and context null, so every read gives its default until a script
	 * construction (320000) sets item.
	 */
	public Position() {
		super(null);
		__proto__=PROTOTYPE;
	}
	public Position(Object item) {
		super(null);
		__proto__=PROTOTYPE;
		context=ScriptBridge.engine.processSrc((byte) 42,null,null,this,null);
	
		// A non-Dispatcher argument leaves item null, although context has already been fetched.
		if(item instanceof Dispatcher)
			this.item=(Dispatcher)item;
	}
	@Override
	public void evalNative(int fnId, com.b.a.b.JsArray stack, int argsBase,
			int nArgs) {
		String s;
		switch (fnId) {
		// Script construction: both arguments are read as strings from argsBase+2 and argsBase+3,
		// and the resulting MapPoint replaces any earlier item.
		case 320000:
			// constructor: new Position(longitude, latitude)
			item = new MapPoint(stack.getString(argsBase + 2), stack.getString(argsBase + 3));
			return;
		// Re-reads longitude from item on every access and parses it, so a non-numeric reply
		// throws NumberFormatException; the parsed value is cached for reads made after item is
		// gone.
		case 320003:
			if(item!=null)
				longitude=Double.parseDouble((String)item.dispatch(null,"longitude", -1, null));
			stack.set(argsBase, longitude);
			return;
		// Forwards the script value in its string form; with no item the write is silently
		// dropped, as in every setter here.
		case 320004:
			if (item != null){
				item.dispatch(null,"setLongitude", -1, stack.getString(argsBase));
			}
			return;
        case 320005:
        	if(item!=null)
				latitude=Double.parseDouble((String)item.dispatch(null,"latitude", -1, null));
        	stack.set(argsBase, latitude);
			return;
		case 320006:
			if (item != null){
				item.dispatch(null,"setLatitude", -1, stack.getString(argsBase));
			}
			return;
		case 320007:
			s="";
			if(item!=null)
				s=(String)item.dispatch(null, "img", -1, null);
			stack.set(argsBase, s);
			return;
		case 320008:
			if (item != null)
			{
				item.dispatch(null,"setImg", -1, stack.getString(argsBase));
			}
			return;
		case 320009:
			s="";
			if(item!=null)
				s=(String)item.dispatch(null, "caption", -1, null);
			stack.set(argsBase, s);
			return;
		case 320010:
			if (item != null){
				item.dispatch(null,"setCaption", -1, stack.getString(argsBase));
			}
			return;
		case 320011:
			s="";
			if(item!=null)
				s=(String)item.dispatch(null, "colorcaption", -1, null);
			stack.set(argsBase, s);
			return;
		case 320012:
			if (item != null){
				item.dispatch(null,"setColorcaption", -1, stack.getString(argsBase));
			}
			return;
		case 320013:
			s="";
			if(item!=null)
				s=(String)item.dispatch(null, "phone", -1, null);
			stack.set(argsBase, s);
			return;
		case 320014:
			if (item != null){
				item.dispatch(null,"setPhone", -1, stack.getString(argsBase));
			}
			return;
		// The id is written to the stack only when item returns a non-empty string; otherwise the
		// slot keeps whatever it already held.
		case 320001:
			if(item!=null){
				s=(String)item.dispatch(null, "id", -1, null);
				 if (s!=null && !s.equals(""))
					 stack.set(argsBase, s);

			}
			return;
		case 320002:
			if (item != null){
		        item.dispatch(null, "setID", -1, stack.getString(argsBase));
			}
			return;
		case 320015:
			s="";
			if(item!=null)
				s=(String)item.dispatch(null, "href", -1, null);
			stack.set(argsBase, s);
			return;
		case 320016:
			if (item != null){
				item.dispatch(null,"setHref", -1, stack.getString(argsBase));
			}

			return;
		// Reads true only for the exact reply "true", but defaults to true when no item is
		// attached.
		case 320017:
			stack.set(argsBase, item != null ? "true".equals(item.dispatch(null, "bleb", -1, null)) : true);
			return;
		// Stores the script boolean converted by PlatformUtil2.valueToString rather than as a
		// boolean.
		case 320018:
			if (item != null){
				item.dispatch(null,"setBleb", -1, PlatformUtil2.valueToString(stack.getBoolean(argsBase)));
			}
			return;
		case 320024:
			s="";
			if(item!=null)
				s=(String)item.dispatch(null, "target", -1, null);
			stack.set(argsBase, s);
			return;	
		// Only _blank and _self pass through as given; any other value, such as "_top" or an empty
		// string, is stored as "_self".
		case 320025:
			if(item != null){
				String value = stack.getString(argsBase);
				if(!StringUtil.equalsText("_blank", value) && !StringUtil.equalsText("_self", value)){
					value = "_self";
				}
				item.dispatch(null,"setTarget", -1, value);
			}
			return;
		case 320020:
			s="";
			if(item!=null)
				s=(String)item.dispatch(null, "description", -1, null);
			stack.set(argsBase, s);
			return;

		case 320021:
			if (item != null){
				item.dispatch(null,"setDescription", -1, stack.getString(argsBase));
			}
			return;

		case 320022:
			s="";
			if(item!=null)
				s=(String)item.dispatch(null, "onclick", -1, null);
			stack.set(argsBase, s);
			return;
		case 320023:
			if (item != null){
				item.dispatch(null,"setOnclick", -1, stack.getString(argsBase));
			}
			return;	
		case 320026:
			s="";
			if(item!=null)
				s=(String)item.dispatch(null, "onLongClick", -1, null);
			stack.set(argsBase, s);
			return;
		// Unlike the other setters, this passes the raw script object rather than its string form,
		// so item receives the object itself.
		case 320027:
			if (item != null){
				item.dispatch(null,"setOnLongClick", -1, stack.getObject(argsBase));
			}
			return;	
		// Sends reviseToMapview with an Object[] of {context, this}. Item's reply is cast to
		// Boolean, and false is returned when no item is attached.
		case 320028:
			stack.set(argsBase, item != null
					? ((Boolean) item.dispatch(null, "reviseToMapview", -1,
							new Object[] {context, this})).booleanValue()
					: false);
			return;
		// Getter and setter for the onRevised function kept in callback; the setter casts, so a
		// non-function value throws ClassCastException.
		case 320029:
			stack.set(argsBase, callback);
			return ;
        case 320030:
			callback=(com.b.a.b.JsFunction)stack.getObject(argsBase);
			return;
		}

		// Any id not listed above goes to the parent class.
		super.evalNative(fnId, stack, argsBase, nArgs);
	}
	
	/**
	 * Runs the onRevised callback only if one was set. Slots 0 and 1 hold context, slot 2 the
	 * function, and call gets base 1 and count 0; Recorder.dispatchResult uses the same layout
	 * plus one argument in slot 3.
	 */
	public void dispatch( ) {
		if(callback!=null)
		{
			com.b.a.b.JsArray stack=new com.b.a.b.JsArray();
			stack.set(0, context);
			stack.set(1, context);
			stack.set(2, callback);
			callback.call(stack, 1, 0);
		}
	}

	public String toString() {
		return "[object Position]";
	}
	
	/**
	 * After dispose, item is null, so reads fall back to their defaults and writes are ignored.
	 */
	public void dispose() {
		super.dispose();
		item = null;
	}
}
