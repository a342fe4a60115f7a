/*
 * Bridges the native object model and Rhino. It enters contexts configured the same way
 * everywhere, and lazily builds one shared set of Rhino standard objects that every global object
 * falls back to. It converts values across the boundary: toJava maps Rhino values to the natives'
 * forms (Double numbers, null for undefined, JS_NULL for null), and toScript maps them back. As
 * the default factory it makes only plain objects.
 */
package com.b.a.b;

import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.TopLevel;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * The script system: builds the global object with the built-ins (Object, Array,
 * String, Math, Date, RegExp, JSON...; these are Rhino's), is the default object factory, and
 * holds the values that stand for JS null and undefined on the Java side. It also converts values
 * between Rhino and the natives.
 */
public class JsSystem implements JsObjectFactory {

    /** JS null (Java null is undefined). */
    public static final Object JS_NULL = new Object() {
        // Compared only by identity. This text is what getString and Java string concatenation
        // print.
        public String toString() {
            return "null";
        }
    };

    /** Undefined, where null cannot be held (a property set to undefined). */
    public static final Object UNDEFINED = new Object() {
        public String toString() {
            return "undefined";
        }
    };

    /**
     * Built once by builtins() and shared by every global object and every thread.
     */
    private static ScriptableObject builtins;

    /** A new global object; names it lacks are looked up among the built-ins. */
    public static JsObject create() {
        // Overriding getPrototype sends names the global lacks to the shared built-in scope, not
        // to OBJECT_PROTOTYPE, even though the constructor sets __proto__.
        return new JsObject(JsObject.OBJECT_PROTOTYPE) {
            public Scriptable getPrototype() {
                return builtins();
            }
        };
    }

    public JsObject newInstance(int type, JsObject scope) {
        // Ignores type and scope: every type gets a plain object.
        return new JsObject(JsObject.OBJECT_PROTOTYPE);
    }

    /** Enters a Rhino context on this thread (interpreted, as on Android); pair with Context.exit(). */
    public static Context enter() {
        Context cx = ContextFactory.getGlobal().enterContext();
        // Optimization level -1 selects Rhino's interpreter, so no classes are generated at run
        // time.
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    /**
     * synchronized so that concurrent first calls build the standard objects only once.
     */
    static synchronized ScriptableObject builtins() {
        if (builtins == null) {
            Context cx = enter();
            try {
                // false leaves the standard objects unsealed. The TopLevel scope lets later
                // lookups find the built-in classes.
                builtins = cx.initStandardObjects(new TopLevel(), false);
            } finally {
                Context.exit();
            }
        }
        return builtins;
    }

    static Scriptable builtin(String className) {
        // Finds a constructor's prototype by class name; for example, "Array" gives
        // Array.prototype.
        return ScriptableObject.getClassPrototype(builtins(), className);
    }

    /** The nearest script object on the scope chain, else fallback. */
    static JsObject scopeOf(Scriptable scope, JsObject fallback) {
        // Walks parent scopes outward and takes the first JsObject it meets.
        for (Scriptable s = scope; s != null; s = s.getParentScope()) {
            if (s instanceof JsObject) {
                return (JsObject) s;
            }
        }
        return fallback;
    }

    /** A value from a script as natives hold it. */
    static Object toJava(Object v) {
        // From Rhino, Java null means JS null, so it becomes JS_NULL, and Undefined becomes Java
        // null.
        if (v == null) {
            return JS_NULL;
        }
        if (v == Undefined.instance) {
            return null;
        }
        if (v instanceof Wrapper) {
            // Java objects that Rhino wrapped come back as themselves.
            return ((Wrapper) v).unwrap();
        }
        if (v instanceof JsObject || v instanceof String || v instanceof Boolean || v instanceof Double) {
            return v;
        }
        if (v instanceof Number) {
            // Integers and other Numbers become Double, so natives see only one number type.
            return ((Number) v).doubleValue();
        }
        if (v instanceof ConsString) {
            return v.toString();
        }
        if (v instanceof Function) {
            // Each crossing makes a new JsFunction around the same script function.
            return new JsFunction((Function) v);
        }
        // Script arrays are copied element by element with recursive conversion, and holes become
        // null. Changes a native makes to the copy do not reach the script's array.
        if (v instanceof NativeArray) {
            NativeArray array = (NativeArray) v;
            JsArray copy = new JsArray();
            for (int k = 0; k < array.getLength(); k++) {
                Object element = array.get(k, array);
                copy.set(k, element == Scriptable.NOT_FOUND ? null : toJava(element));
            }
            return copy;
        }
        return v;
    }

    /** A value from a native as scripts see it. */
    static Object toScript(Object v) {
        if (v == null || v == UNDEFINED) {
            return Undefined.instance;
        }
        if (v == JS_NULL) {
            return null;
        }
        // A wrapped callback becomes the original script function again.
        if (v instanceof JsFunction && ((JsFunction) v).script != null) {
            return ((JsFunction) v).script;
        }
        // These pass unchanged; Rhino treats Integer as a number, which JsArray uses when it
        // reports length.
        if (v instanceof Scriptable || v instanceof String || v instanceof Boolean || v instanceof Double
                || v instanceof Integer) {
            return v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        // A Character becomes a one-character string.
        if (v instanceof Character) {
            return v.toString();
        }
        // Anything else is wrapped as a Java object by Rhino's wrap factory, scoped to the shared
        // standard objects.
        Context cx = enter();
        try {
            return cx.getWrapFactory().wrap(cx, builtins(), v, null);
        } finally {
            Context.exit();
        }
    }
}
