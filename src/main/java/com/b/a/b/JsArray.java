package com.b.a.b;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

/**
 * Script array, also the stack that natives get their arguments on and put their
 * result into. Values are held the way natives see them: numbers as Double, undefined as null,
 * JS null as {@link JsSystem#b}. Reads convert as scripts do: a missing value reads as "undefined".
 */
public class JsArray extends JsObject {

    /** Array native that removes the element whose index is in stack[sp]. */
    static final int ID_DELETE = 57;

    private Object[] items = new Object[8];
    private int size;

    /** Set by a native that ends the running script (application.quit). */
    public boolean b;

    public JsArray() {
        super(null);
    }

    public int a() {
        return size;
    }

    public int size() {
        return size;
    }

    public int length() {
        return size;
    }

    public void a(int index, Object value) {
        if (index >= items.length) {
            Object[] grown = new Object[Math.max(index + 1, items.length * 2)];
            System.arraycopy(items, 0, grown, 0, size);
            items = grown;
        }
        items[index] = value;
        if (index >= size) {
            size = index + 1;
        }
    }

    public void a(int index, double value) {
        a(index, (Object) Double.valueOf(value));
    }

    public void a(int index, long value) {
        a(index, (double) value);
    }

    public void a(int index, int value) {
        a(index, (double) value);
    }

    public void a(int index, boolean value) {
        a(index, (Object) Boolean.valueOf(value));
    }

    public void set(int index, Object value) {
        a(index, value);
    }

    public void set(int index, double value) {
        a(index, value);
    }

    public void set(int index, long value) {
        a(index, value);
    }

    public void set(int index, int value) {
        a(index, value);
    }

    public void set(int index, boolean value) {
        a(index, value);
    }

    public void setValue(int index, Object value) {
        a(index, value);
    }

    public void setValue(int index, double value) {
        a(index, value);
    }

    public void setValue(int index, int value) {
        a(index, value);
    }

    public void setValue(int index, boolean value) {
        a(index, value);
    }

    public void setNumber(int index, double value) {
        a(index, value);
    }

    public void put(int index, Object value) {
        a(index, value);
    }

    public Object e(int index) {
        return index >= 0 && index < size ? items[index] : null;
    }

    public Object get(int index) {
        return e(index);
    }

    public Object getObject(int index) {
        return e(index);
    }

    /** ToString: undefined gives "undefined", JS null "null", 3.0 gives "3". */
    public String f(int index) {
        Object v = e(index);
        if (v == null || v == JsSystem.UNDEFINED) {
            return "undefined";
        }
        if (v instanceof Double) {
            return ScriptRuntime.numberToString((Double) v, 10);
        }
        if (v instanceof Scriptable && !(v instanceof JsObject)) {
            JsSystem.enter();
            try {
                return ScriptRuntime.toString(v);
            } finally {
                Context.exit();
            }
        }
        return v.toString();
    }

    public String getString(int index) {
        return f(index);
    }

    /** ToBoolean. */
    public boolean a(int index) {
        Object v = e(index);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            return d != 0 && !Double.isNaN(d);
        }
        if (v instanceof String) {
            return ((String) v).length() > 0;
        }
        return !i(index);
    }

    public boolean getBoolean(int index) {
        return a(index);
    }

    /** ToNumber. */
    public double d(int index) {
        Object v = e(index);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        if (v == JsSystem.b) {
            return 0;
        }
        if (v instanceof String) {
            return ScriptRuntime.toNumber((String) v);
        }
        return Double.NaN;
    }

    public double getNumber(int index) {
        return d(index);
    }

    /** ToInt32. */
    public int b(int index) {
        return ScriptRuntime.toInt32(d(index));
    }

    public int getInt(int index) {
        return b(index);
    }

    public JsObject c(int index) {
        Object v = e(index);
        return v instanceof JsObject ? (JsObject) v : null;
    }

    public JsObject getValue(int index) {
        return c(index);
    }

    public boolean h(int index) {
        return e(index) instanceof Number;
    }

    /** Undefined or null. */
    public boolean i(int index) {
        Object v = e(index);
        return v == null || v == JsSystem.b || v == JsSystem.UNDEFINED;
    }

    public boolean isUndefined(int index) {
        return i(index);
    }

    /** Copies the elements, as strings, into target. */
    public void a(String[] target) {
        for (int k = 0; k < target.length && k < size; k++) {
            target[k] = f(k);
        }
    }

    /** Stores stack[valIdx] in this array under the key stack[keyIdx]. */
    public void vmSetOperation(JsArray stack, int keyIdx, int valIdx) {
        if (stack.h(keyIdx) && stack.b(keyIdx) >= 0) {
            a(stack.b(keyIdx), stack.e(valIdx));
        } else if ("length".equals(stack.f(keyIdx))) {
            setSize(stack.b(valIdx));
        } else {
            addVar(stack.f(keyIdx), stack.e(valIdx));
        }
    }

    public void evalNative(int id, JsArray stack, int sp, int argc) {
        if (id == ID_DELETE) {
            int index = stack.b(sp);
            if (index == size - 1) {
                setSize(index);
            } else if (index >= 0 && index < size) {
                items[index] = null;
            }
        } else {
            super.evalNative(id, stack, sp, argc);
        }
    }

    private void setSize(int newSize) {
        if (newSize > size) {
            a(newSize - 1, (Object) null);
            return;
        }
        for (int k = newSize; k < size; k++) {
            items[k] = null;
        }
        size = newSize;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int k = 0; k < size; k++) {
            if (k > 0) {
                sb.append(',');
            }
            if (!i(k)) {
                sb.append(f(k));
            }
        }
        return sb.toString();
    }

    // ---- Rhino's view: elements by index, length, and Array.prototype for the methods

    public String getClassName() {
        return "Array";
    }

    public Object get(int index, Scriptable start) {
        return index >= 0 && index < size ? JsSystem.toScript(items[index]) : NOT_FOUND;
    }

    public boolean has(int index, Scriptable start) {
        return index >= 0 && index < size;
    }

    public void put(int index, Scriptable start, Object value) {
        JsArray stack = new JsArray();
        stack.a(0, index);
        stack.a(1, JsSystem.toJava(value));
        vmSetOperation(stack, 0, 1);
    }

    public void delete(int index) {
        JsArray stack = new JsArray();
        stack.a(0, index);
        evalNative(ID_DELETE, stack, 0, 1);
    }

    public Object get(String name, Scriptable start) {
        return "length".equals(name) ? Integer.valueOf(size) : super.get(name, start);
    }

    public boolean has(String name, Scriptable start) {
        return "length".equals(name) || super.has(name, start);
    }

    public void put(String name, Scriptable start, Object value) {
        if ("length".equals(name)) {
            setSize((int) ScriptRuntime.toNumber(value));
        } else {
            super.put(name, start, value);
        }
    }

    public Object[] getIds() {
        Object[] own = super.getIds();
        Object[] ids = new Object[size + own.length];
        for (int k = 0; k < size; k++) {
            ids[k] = Integer.valueOf(k);
        }
        System.arraycopy(own, 0, ids, size, own.length);
        return ids;
    }

    public Scriptable getPrototype() {
        return __proto__ != null ? __proto__ : JsSystem.builtin("Array");
    }
}
