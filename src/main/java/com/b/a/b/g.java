package com.b.a.b;

import java.util.Enumeration;
import java.util.Hashtable;

import org.mozilla.javascript.Scriptable;

/**
 * Script object (JsObject): a property table with a prototype (__proto__) and a fallback scope
 * (scopeChain). Natives added with addNative run in evalNative of the object they are called on:
 * stack[sp] is this and the result, stack[sp+1] the function, the arguments follow. A native with
 * argc -1 is a property: reading it runs the id, writing it runs id+1 with the value in stack[sp].
 * The objects are Rhino Scriptables, so scripts run by Rhino use them as they are.
 */
public class g implements Scriptable {

    public static final g OBJECT_PROTOTYPE = new g(null).addNative("toString", 2, 0);

    static final int ID_TO_STRING = 2;

    public g __proto__;
    public g scopeChain;
    public Hashtable data;

    public g(g proto) {
        __proto__ = proto;
    }

    public g addVar(String name, Object value) {
        if (data == null) {
            data = new Hashtable();
        }
        data.put(name, value == null ? i.UNDEFINED : value);
        return this;
    }

    public g addNative(String name, int id, int argc) {
        return addVar(name, new f(id, argc));
    }

    public void evalNative(int id, b_2 stack, int sp, int argc) {
        if (id == ID_TO_STRING) {
            stack.a(sp, String.valueOf(stack.e(sp)));
        }
    }

    public void dispose() {
    }

    public String toString() {
        return "[object Object]";
    }

    /** The native property (argc -1) stored under name in this table, or null. */
    f nativeProperty(String name) {
        Object v = data == null ? null : data.get(name);
        return v instanceof f && ((f) v).argc == -1 && ((f) v).script == null ? (f) v : null;
    }

    // ---- Rhino's view of the object

    public String getClassName() {
        return "Object";
    }

    public Object get(String name, Scriptable start) {
        Object v = data == null ? null : data.get(name);
        if (v == null) {
            return NOT_FOUND;
        }
        f prop = nativeProperty(name);
        if (prop != null) {
            g self = start instanceof g ? (g) start : this;
            b_2 stack = new b_2();
            self.evalNative(prop.id, stack, 0, 0);
            return i.toScript(stack.e(0));
        }
        return i.toScript(v);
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
        f prop = nativeProperty(name);
        if (prop != null) {
            g self = start instanceof g ? (g) start : this;
            b_2 stack = new b_2();
            stack.a(0, i.toJava(value));
            self.evalNative(prop.id + 1, stack, 0, 1);
        } else if (start == this || !(start instanceof g)) {
            addVar(name, i.toJava(value));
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
        return this == OBJECT_PROTOTYPE ? i.builtin("Object") : null;
    }

    public void setPrototype(Scriptable prototype) {
        if (prototype instanceof g) {
            __proto__ = (g) prototype;
        }
    }

    public Scriptable getParentScope() {
        return scopeChain;
    }

    public void setParentScope(Scriptable parent) {
        if (parent instanceof g) {
            scopeChain = (g) parent;
        }
    }

    public Object[] getIds() {
        if (data == null) {
            return new Object[0];
        }
        Object[] ids = new Object[data.size()];
        int n = 0;
        for (Enumeration e = data.keys(); e.hasMoreElements(); ) {
            ids[n++] = e.nextElement();
        }
        return ids;
    }

    public Object getDefaultValue(Class<?> hint) {
        return toString();
    }

    public boolean hasInstance(Scriptable instance) {
        return false;
    }
}
