/*
 * Holds a growable array of values in the Java form natives use, and converts them on read with
 * the script conversions ToString, ToBoolean, ToNumber and ToInt32. The same class is the argument
 * stack for native calls: a caller fills slots, the native reads them through the getters and
 * writes its result back with set. It also serves as Rhino's Scriptable view of an array, so
 * scripts can index it, read and write length, and reach Array.prototype methods. Writes from
 * Rhino go through vmSetOperation and evalNative, so both sides keep the same rules for indices,
 * length and deletion.
 */
package com.b.a.b;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

/**
 * Script array, also the stack that natives get their arguments on and put their
 * result into. Values are held the way natives see them: numbers as Double, undefined as null,
 * JS null as {@link JsSystem#JS_NULL}. Reads convert as scripts do: a missing value reads as "undefined".
 */
public class JsArray extends JsObject {

    /** Array native that removes the element whose index is in stack[sp]. */
    static final int ID_DELETE = 57;

    /**
     * Starts with room for 8 values. Slots at or above size are always null.
     */
    private Object[] items = new Object[8];
    /**
     * One past the highest index ever written, or the length that was set explicitly. It is not
     * the count of non-null slots.
     */
    private int size;

    /** Set by a native that ends the running script (application.quit). */
    public boolean quit;

    /**
     * A plain array has no JsObject prototype; getPrototype then falls back to Rhino's
     * Array.prototype.
     */
    public JsArray() {
        super(null);
    }

    public int size() {
        return size;
    }

    public int length() {
        return size;
    }

    /**
     * Grows to twice the old capacity, or just enough for index when that is larger. For example,
     * setting index 20 with capacity 8 allocates 21 slots. Only the first size slots are copied,
     * because the rest are null. Writing past the end raises size and leaves the gap null, which
     * reads as undefined. A negative index throws ArrayIndexOutOfBoundsException.
     */
    public void set(int index, Object value) {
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

    /**
     * Numbers are always stored as Double, so the long and int overloads widen to double before
     * they get here.
     */
    public void set(int index, double value) {
        set(index, (Object) Double.valueOf(value));
    }

    public void set(int index, long value) {
        set(index, (double) value);
    }

    public void set(int index, int value) {
        set(index, (double) value);
    }

    public void set(int index, boolean value) {
        set(index, (Object) Boolean.valueOf(value));
    }

    /**
     * setValue, setNumber and put are other names for the matching set overloads.
     */
    public void setValue(int index, Object value) {
        set(index, value);
    }

    public void setValue(int index, double value) {
        set(index, value);
    }

    public void setValue(int index, int value) {
        set(index, value);
    }

    public void setValue(int index, boolean value) {
        set(index, value);
    }

    public void setNumber(int index, double value) {
        set(index, value);
    }

    public void put(int index, Object value) {
        set(index, value);
    }

    /**
     * An index outside 0..size-1 reads as null, which the getters treat as undefined. A native can
     * therefore read an argument its caller never passed.
     */
    public Object getObject(int index) {
        return index >= 0 && index < size ? items[index] : null;
    }

    public Object get(int index) {
        return getObject(index);
    }

    /** ToString: undefined gives "undefined", JS null "null", 3.0 gives "3". */
    public String getString(int index) {
        Object v = getObject(index);
        if (v == null || v == JsSystem.UNDEFINED) {
            return "undefined";
        }
        // Rhino's number formatting prints 3.0 as "3" and 1e21 as "1e+21", unlike Double.toString.
        if (v instanceof Double) {
            return ScriptRuntime.numberToString((Double) v, 10);
        }
        // A Rhino object that is not a JsObject needs an entered context, because its ToString may
        // run script code. JsObjects use their Java toString instead.
        if (v instanceof Scriptable && !(v instanceof JsObject)) {
            JsSystem.enter();
            try {
                return ScriptRuntime.toString(v);
            } finally {
                Context.exit();
            }
        }
        // Strings, Booleans, JS_NULL (giving "null") and JsObjects all fall through to their Java
        // toString.
        return v.toString();
    }

    /** ToBoolean. */
    public boolean getBoolean(int index) {
        Object v = getObject(index);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            // 0, -0 and NaN are false, and every other number is true.
            return d != 0 && !Double.isNaN(d);
        }
        if (v instanceof String) {
            return ((String) v).length() > 0;
        }
        // Anything else is true unless it is missing, undefined or JS null, so every object is
        // true.
        return !isUndefined(index);
    }

    /** ToNumber. */
    public double getNumber(int index) {
        Object v = getObject(index);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        if (v == JsSystem.JS_NULL) {
            return 0;
        }
        if (v instanceof String) {
            // Rhino's string rules apply: "" gives 0, " 12 " gives 12 and "abc" gives NaN.
            return ScriptRuntime.toNumber((String) v);
        }
        // Undefined, objects and anything else give NaN.
        return Double.NaN;
    }

    /** ToInt32. */
    public int getInt(int index) {
        // ToInt32 wraps modulo 2^32 and maps NaN to 0, so 4294967297 gives 1 and 2.7 gives 2.
        return ScriptRuntime.toInt32(getNumber(index));
    }

    /**
     * Null for every value that is not a JsObject, including strings and numbers.
     */
    public JsObject getValue(int index) {
        Object v = getObject(index);
        return v instanceof JsObject ? (JsObject) v : null;
    }

    public boolean isNumber(int index) {
        return getObject(index) instanceof Number;
    }

    /** Undefined or null. */
    public boolean isUndefined(int index) {
        Object v = getObject(index);
        return v == null || v == JsSystem.JS_NULL || v == JsSystem.UNDEFINED;
    }

    /** Copies the elements, as strings, into target. */
    public void copyInto(String[] target) {
        // Copies min(target.length, size) items; target slots beyond that keep their old contents.
        for (int k = 0; k < target.length && k < size; k++) {
            target[k] = getString(k);
        }
    }

    /** Stores stack[valIdx] in this array under the key stack[keyIdx]. */
    public void vmSetOperation(JsArray stack, int keyIdx, int valIdx) {
        // A non-negative numeric key is an index, truncated by ToInt32, so 2.7 writes slot 2. The
        // key "length" resizes the array. Any other key becomes a named property in the JsObject
        // table; this includes negative numbers, so -1 is stored under "-1".
        if (stack.isNumber(keyIdx) && stack.getInt(keyIdx) >= 0) {
            set(stack.getInt(keyIdx), stack.getObject(valIdx));
        } else if ("length".equals(stack.getString(keyIdx))) {
            // The new length comes from ToInt32 of the value.
            setSize(stack.getInt(valIdx));
        } else {
            addVar(stack.getString(keyIdx), stack.getObject(valIdx));
        }
    }

    public void evalNative(int id, JsArray stack, int sp, int argc) {
        if (id == ID_DELETE) {
            int index = stack.getInt(sp);
            // Deleting the last element shortens the array. Any other index in range leaves a hole
            // and keeps size, so deleting index 1 of [1,2,3] keeps length 3. An index out of range
            // does nothing.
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
        // Growing writes null at the new last index, so set raises size and capacity together.
        // Shrinking nulls the dropped slots, so a later growth reads them as undefined.
        if (newSize > size) {
            set(newSize - 1, (Object) null);
            return;
        }
        for (int k = newSize; k < size; k++) {
            items[k] = null;
        }
        size = newSize;
    }

    /**
     * Joins with commas the way Array.prototype.join does, and undefined and null print as
     * nothing: [1, null, "a"] gives "1,,a".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int k = 0; k < size; k++) {
            if (k > 0) {
                sb.append(',');
            }
            if (!isUndefined(k)) {
                sb.append(getString(k));
            }
        }
        return sb.toString();
    }

    // ---- Rhino's view: elements by index, length, and Array.prototype for the methods

    public String getClassName() {
        return "Array";
    }

    public Object get(int index, Scriptable start) {
        // Elements pass through toScript, so a stored null reaches Rhino as undefined. An index
        // out of range answers NOT_FOUND, which sends Rhino on to the prototype.
        return index >= 0 && index < size ? JsSystem.toScript(items[index]) : NOT_FOUND;
    }

    public boolean has(int index, Scriptable start) {
        return index >= 0 && index < size;
    }

    public void put(int index, Scriptable start, Object value) {
        // Converts the value to Java form, then reuses the index path of vmSetOperation through a
        // two-slot stack.
        JsArray stack = new JsArray();
        stack.set(0, index);
        stack.set(1, JsSystem.toJava(value));
        vmSetOperation(stack, 0, 1);
    }

    public void delete(int index) {
        JsArray stack = new JsArray();
        stack.set(0, index);
        evalNative(ID_DELETE, stack, 0, 1);
    }

    public Object get(String name, Scriptable start) {
        // length is computed from size on every read; it is never stored in the property table.
        return "length".equals(name) ? Integer.valueOf(size) : super.get(name, start);
    }

    public boolean has(String name, Scriptable start) {
        return "length".equals(name) || super.has(name, start);
    }

    public void put(String name, Scriptable start, Object value) {
        if ("length".equals(name)) {
            // Rhino's ToNumber followed by a Java cast, so 2.9 gives length 2 and NaN gives 0.
            setSize((int) ScriptRuntime.toNumber(value));
        } else {
            super.put(name, start, value);
        }
    }

    public Object[] getIds() {
        // Indices come first as Integers 0..size-1, then the named properties.
        Object[] own = super.getIds();
        Object[] ids = new Object[size + own.length];
        for (int k = 0; k < size; k++) {
            ids[k] = Integer.valueOf(k);
        }
        System.arraycopy(own, 0, ids, size, own.length);
        return ids;
    }

    public Scriptable getPrototype() {
        // Uses Rhino's Array.prototype unless a prototype was set explicitly, so scripts get push,
        // map and the other array methods.
        return __proto__ != null ? __proto__ : JsSystem.builtin("Array");
    }
}
