/*
 * Stores script objects in a Hashtable that Rhino reaches through the Scriptable methods, with
 * integer indexes going in as decimal strings. Reads and writes first ask nativeProperty whether
 * the name is a native property. If it is, evalNative runs its getter or setter on a fresh
 * JsArray, and a JsException it throws leaves as a JavaScriptException.
 */
package com.b.a.b;

import java.util.Enumeration;
import java.util.Hashtable;

import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

/**
 * Script object: a property table with a prototype (__proto__) and a fallback scope
 * (scopeChain). Natives added with addNative run in evalNative of the object they are called on:
 * stack[sp] is this and the result, stack[sp+1] the function, the arguments follow. A native with
 * argc -1 is a property: reading it runs the id, writing it runs id+1 with the value in stack[sp].
 * The objects are Rhino Scriptables, so scripts run by Rhino use them as they are.
 */
public class JsObject implements Scriptable {

    /**
     * Its toString entry uses id 2, ID_TO_STRING, with no arguments.
     */
    public static final JsObject OBJECT_PROTOTYPE = new JsObject(null).addNative("toString", 2, 0);

    static final int ID_TO_STRING = 2;

    public JsObject __proto__;
    public JsObject scopeChain;
    public Hashtable data;

    public JsObject(JsObject proto) {
        __proto__ = proto;
    }

    public JsObject addVar(String name, Object value) {
        if (data == null) {
            data = new Hashtable();
        }
        // Null is stored as UNDEFINED, so a null from data.get means the name is absent.
        data.put(name, value == null ? JsSystem.UNDEFINED : value);
        return this;
    }

    public JsObject addNative(String name, int id, int argc) {
        return addVar(name, new JsFunction(id, argc));
    }

    /**
     * Only ID_TO_STRING is handled here: stack[sp] becomes its string, and other ids leave the
     * stack for subclasses to fill.
     */
    public void evalNative(int id, JsArray stack, int sp, int argc) {
        if (id == ID_TO_STRING) {
            stack.set(sp, String.valueOf(stack.getObject(sp)));
        }
    }

    public void dispose() {
    }

    public String toString() {
        return "[object Object]";
    }

    /** The native property (argc -1) stored under name in this table, or null. */
    JsFunction nativeProperty(String name) {
        Object v = data == null ? null : data.get(name);
        // A function whose script is set is not a property, even with argc -1.
        return v instanceof JsFunction && ((JsFunction) v).argc == -1 && ((JsFunction) v).script == null ? (JsFunction) v : null;
    }

    // ---- Rhino's view of the object

    public String getClassName() {
        return "Object";
    }

    public Object get(String name, Scriptable start) {
        Object v = data == null ? null : data.get(name);
        if (v == null) {
            // Only this table is searched; any prototype lookup is left to the caller.
            return NOT_FOUND;
        }
        JsFunction prop = nativeProperty(name);
        if (prop != null) {
            // The getter runs on start, so a property found on a prototype sees the inheriting
            // object.
            JsObject self = start instanceof JsObject ? (JsObject) start : this;
            JsArray stack = new JsArray();
            try {
                self.evalNative(prop.id, stack, 0, 0);
            } catch (JsException thrown) {
                // Rethrown as a script exception, so the script's catch receives the converted
                // thrown value.
                throw new JavaScriptException(JsSystem.toScript(thrown.value), null, 0);
            }
            return JsSystem.toScript(stack.getObject(0));
        }
        return JsSystem.toScript(v);
    }

    public Object get(int index, Scriptable start) {
        return get(String.valueOf(index), start);
    }

    public boolean has(String name, Scriptable start) {
        return data != null && data.containsKey(name);
    }

    public boolean has(int index, Scriptable start) {
        return has(String.valueOf(index), start);
    }

    public void put(String name, Scriptable start, Object value) {
        JsFunction prop = nativeProperty(name);
        if (prop != null) {
            JsObject self = start instanceof JsObject ? (JsObject) start : this;
            JsArray stack = new JsArray();
            stack.set(0, JsSystem.toJava(value));
            try {
                // A property added with id 7 is read by 7 and written by 8, with the value in slot
                // 0.
                self.evalNative(prop.id + 1, stack, 0, 1);
            } catch (JsException thrown) {
                throw new JavaScriptException(JsSystem.toScript(thrown.value), null, 0);
            }
        } else if (start == this || !(start instanceof JsObject)) {
            addVar(name, JsSystem.toJava(value));
        } else {
            start.put(name, start, value);
        }
    }

    public void put(int index, Scriptable start, Object value) {
        put(String.valueOf(index), start, value);
    }

    public void delete(String name) {
        if (data != null) {
            data.remove(name);
        }
    }

    public void delete(int index) {
        delete(String.valueOf(index));
    }

    public Scriptable getPrototype() {
        if (__proto__ != null) {
            return __proto__;
        }
        // Only OBJECT_PROTOTYPE continues on to the builtin Object; other objects without
        // __proto__ end the chain.
        return this == OBJECT_PROTOTYPE ? JsSystem.builtin("Object") : null;
    }

    public void setPrototype(Scriptable prototype) {
        if (prototype instanceof JsObject) {
            __proto__ = (JsObject) prototype;
        }
    }

    public Scriptable getParentScope() {
        return scopeChain;
    }

    public void setParentScope(Scriptable parent) {
        if (parent instanceof JsObject) {
            scopeChain = (JsObject) parent;
        }
    }

    public Object[] getIds() {
        if (data == null) {
            return new Object[0];
        }
        // Natives are listed too, in the Hashtable's enumeration order.
        Object[] ids = new Object[data.size()];
        int n = 0;
        for (Enumeration e = data.keys(); e.hasMoreElements(); ) {
            ids[n++] = e.nextElement();
        }
        return ids;
    }

    public Object getDefaultValue(Class<?> hint) {
        // The hint is ignored, so every conversion yields toString.
        return toString();
    }

    public boolean hasInstance(Scriptable instance) {
        // instanceof with one of these on the right is always false.
        return false;
    }
}
