/*
 * Provides the script RegExp object and routes string operations on such objects to FileHelper's
 * regex helpers. Script construction compiles the source and flags through FileHelper.compile. The
 * flag and source properties answer only when the compiled form is a com.calvolia.regexp.RegExp.
 * At class load, a listener installs STRING_HOOKS on each new engine Context; the hooks wrap a
 * RegExp's compiled pattern in a PullDownList before calling FileHelper for match, search, replace
 * and split.
 */
package com.calvolia.bridge;

import com.calvolia.regexp.REUtil;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.regexp.RegExpImpl;

public class RegExp extends com.b.a.b.JsObject {

    public static final com.b.a.b.JsObject PROTOTYPE;

    static {
		 com.b.a.b.JsObject proto = new com.b.a.b.JsObject(
                 com.b.a.b.JsObject.OBJECT_PROTOTYPE);
         PROTOTYPE =proto 
         .addNative("test",
                    120001,
                    0)
         .addNative("global",
                    120002,
                    -1)
         .addNative("ignoreCase",
                    120004,
                    -1)
         .addNative("multiline",
                    120006,
                    -1)
         .addNative("source",
                    120008,
                    -1)
         ; 
		// every script context the engine enters from now on hands a script's RegExp to the hooks
		ContextFactory.getGlobal().addListener(new ContextFactory.Listener() {
			public void contextCreated(Context cx) {
				ScriptRuntime.setRegExpProxy(cx, STRING_HOOKS);
			}

			public void contextReleased(Context cx) {
			}
		});
	}

    /**
     * The engine's string functions (match, search, replace with a text, split) hand a script's
     * RegExp to the regex hooks of FileHelper; any other pattern is the engine's own.
     */
    static final RegExpImpl STRING_HOOKS = new RegExpImpl() {
        // Falls back to the engine when the first argument is not this RegExp, or when a function
        // is given as the replacement. Otherwise the target is the string form of thisObj.
        public Object action(Context cx, Scriptable scope, Scriptable thisObj, Object[] args, int actionType) {
            PullDownList re = hooked(args.length > 0 ? args[0] : null);
            if (re == null || args.length > 1 && args[1] instanceof Function) {
                return super.action(cx, scope, thisObj, args, actionType);
            }
            String src = ScriptRuntime.toString(thisObj);
            if (actionType == RA_MATCH) {
                return FileHelper.matchRegex(re, src);
            } else if (actionType == RA_SEARCH) {
                // The search result comes back as an Integer and is converted to a Double for the
                // script.
                return Double.valueOf(FileHelper.indexOfIn(re, src).intValue());
            }
            // Any remaining action is treated as a replace; a missing replacement becomes the
            // string "undefined".
            return FileHelper.replaceRegex(re, src, ScriptRuntime.toString(args.length > 1 ? args[1] : Undefined.instance));
        }

        // Lets the engine treat this class as a regular expression in addition to its own.
        public boolean isRegExp(Scriptable obj) {
            return obj instanceof RegExp || super.isRegExp(obj);
        }

        public Object js_split(Context cx, Scriptable scope, String target, Object[] args) {
            PullDownList re = hooked(args[0]);
            return re == null ? super.js_split(cx, scope, target, args) : FileHelper.splitText(re, target, -1);
        }
    };

    /**
     * Returns null for anything but this RegExp; otherwise it builds a fresh PullDownList on each
     * call, carrying the compiled pattern.
     */
    private static PullDownList hooked(Object pattern) {
        if (!(pattern instanceof RegExp)) {
            return null;
        }
        PullDownList re = new PullDownList();
        re.nativeRegex = ((RegExp) pattern).compiled;
        return re;
    }
    
    String source=null;
    /**
     * Compiled form of source; its type decides whether the flag and source properties answer.
     */
    Object compiled;
    public RegExp(){
    	super(PROTOTYPE);
    }
    public RegExp(String src){
    	this();
		// 编译正则表达式
		compiled = REUtil.compileRegex(src);
		source=src;
    }
    public void evalNative(int fnId, com.b.a.b.JsArray stack, int argsBase,
    		int nArgs) {
    	switch(fnId){
	    	// Script construction: the pattern and flags come from argsBase+2 and argsBase+3.
	    	// Undefined flags become empty, so new RegExp("a") compiles with no flags.
	    	case 120000:
	    		source=stack.getString( argsBase+2);
	    		String flags=stack.getString(argsBase+3);
	    		flags = flags.equals("undefined") ? "" : flags;
	    		compiled = FileHelper.compile(source,flags);
	    		return;
	    	case 120001:
	    		// Runs the stored pattern on the string form of the first argument, without
	    		// recompiling.
	    		stack.set( argsBase, FileHelper.test(compiled,  stack.getString( argsBase+2)));
	    		return;
	    	case 120002:
	    		// When compiled is not a com.calvolia.regexp.RegExp, the slot is left unchanged;
	    		// the same holds for ignoreCase, multiline and source.
	    		if(compiled instanceof com.calvolia.regexp.RegExp)
	    			stack.set( argsBase, ((com.calvolia.regexp.RegExp)compiled).isGlobal());
	    		return;
	    	// Ids 120003, 120007 and 120009 do nothing, and 120005 falls through to the multiline
	    	// read.
	    	case 120003:
	    		return;
	    	case 120004:
	    		if(compiled instanceof com.calvolia.regexp.RegExp)
	    			stack.set(argsBase, ((com.calvolia.regexp.RegExp)compiled).isIgnoreCase());
	    		return;
	    	case 120005: 
	    	case 120006:
	    		if(compiled instanceof com.calvolia.regexp.RegExp)
	    			stack.set(argsBase, ((com.calvolia.regexp.RegExp)compiled).isMultiline());
	    		return;
	    	case 120007: 
	    		return;
	    	case 120008:
	    		if(compiled instanceof com.calvolia.regexp.RegExp)
	    			stack.set(argsBase, source);
	    		return;
	    	case 120009:
	    		return;
    	}
		super.evalNative(fnId, stack, argsBase,
    					nArgs);
    }
    
    /**
     * Prints the source between slashes without flags, so a pattern built from "a" with flag g
     * shows as "/a/".
     */
    public String toString() {
		return "/"+source+"/";
	}
}
