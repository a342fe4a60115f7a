/*
 * Represents a callable that both Java and Rhino can enter. From Java, call(stack, sp, argc) runs
 * a native id on the object in stack[sp]; for a wrapped script function, it converts the stack
 * slots and calls the function through Rhino. From Rhino, call and construct build a fresh stack,
 * run the native id on the receiver or on a new object from the factory, turn a JsException into a
 * script throw, and turn the stack's quit flag into Quit. Values are converted with
 * JsSystem.toJava and toScript at every crossing.
 */
package com.b.a.b;

import com.script.engine.compiler.backend.BinaryWriter;

import java.io.DataInputStream;
import java.io.IOException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Script function: a native function or property (id, argc; argc -1 is a property),
 * a native constructor made by a factory, or a function of the script handed to Java (a callback).
 * Java calls any of them with call(stack, sp, argc): stack[sp] is this and gets the result,
 * stack[sp+1] is the function, the arguments start at sp+2.
 */
public class JsFunction extends JsObject implements Function {

    /**
     * The native id handed to evalNative; -1 when this wraps a script function.
     */
    int id;
    /**
     * -1 marks a property accessor (see JsObject.nativeProperty).
     */
    int argc;
    JsObjectFactory factory;
    /**
     * Passed to factory.newInstance to choose which kind of object construct creates.
     */
    int typeId;
    /** The script's own function, when this one stands for it on the Java side. */
    Function script;

    public JsFunction(int id, int argc) {
        super(null);
        this.id = id;
        this.argc = argc;
    }

    /**
     * The prototype is stored as an ordinary property, and hasInstance reads it back for
     * instanceof.
     */
    public JsFunction(JsObjectFactory factory, int typeId, JsObject prototype, int id, int argc) {
        this(id, argc);
        this.factory = factory;
        this.typeId = typeId;
        addVar("prototype", prototype);
    }

    /**
     * Wraps a Rhino function handed to Java. toScript unwraps it again, so the script gets back
     * the same function.
     */
    JsFunction(Function script) {
        this(-1, 0);
        this.script = script;
    }

    /** Calls the function from Java; the result goes to stack[sp]. */
    public void call(JsArray stack, int sp, int argc) {
        if (script == null) {
            // A native runs on the receiver in stack[sp] when that is a JsObject, and otherwise on
            // this function object. Either way the result lands in stack[sp].
            Object self = stack.getObject(sp);
            (self instanceof JsObject ? (JsObject) self : this).evalNative(id, stack, sp, argc);
            return;
        }
        Context cx = JsSystem.enter();
        try {
            // Arguments start at sp+2, after the this slot and the function slot.
            Object[] args = new Object[argc];
            for (int k = 0; k < argc; k++) {
                args[k] = JsSystem.toScript(stack.getObject(sp + 2 + k));
            }
            Scriptable scope = script.getParentScope();
            Object self = JsSystem.toScript(stack.getObject(sp));
            // A this that is not an object (undefined, a number or a string) is replaced by the
            // top-level scope of the function's own scope.
            Scriptable thisObj = self instanceof Scriptable ? (Scriptable) self
                    : ScriptableObject.getTopLevelScope(scope);
            // The script's return value replaces this in stack[sp].
            stack.set(sp, JsSystem.toJava(script.call(cx, scope, thisObj, args)));
        } catch (Quit quit) {
            // the script ended itself (application.quit)
        } finally {
            Context.exit();
        }
    }

    public void invoke(JsArray stack, int sp, int argc) {
        call(stack, sp, argc);
    }

    /**
     * Loads compiled script code (as BinaryWriter wrote it) and runs it in scope; returns the
     * value of the script.
     */
    public static Object read(DataInputStream in, JsObject scope) throws IOException {
        // The stream holds the MAGIC int, then a length int, then that many UTF-8 bytes of script
        // text. The text is evaluated as source.
        if (in.readInt() != BinaryWriter.MAGIC) {
            throw new IOException("not compiled script code");
        }
        byte[] text = new byte[in.readInt()];
        in.readFully(text);
        Context cx = JsSystem.enter();
        try {
            // A native that ends the script raises Quit, and the load then yields null instead of
            // failing.
            return JsSystem.toJava(cx.evaluateString(scope, new String(text, "UTF-8"), "script", 1, null));
        } catch (Quit quit) {
            return null;
        } finally {
            Context.exit();
        }
    }

    // ---- Rhino's view: a script calls or constructs the function

    public String getClassName() {
        return "Function";
    }

    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        if (script != null) {
            return script.call(cx, scope, thisObj, args);
        }
        // When Rhino passes a receiver that is not a JsObject, the nearest JsObject on the scope
        // chain runs the native; if there is none, this function runs it.
        JsObject self = thisObj instanceof JsObject ? (JsObject) thisObj : JsSystem.scopeOf(scope, this);
        JsArray stack = new JsArray();
        stack.set(0, self);
        stack.set(1, this);
        for (int k = 0; k < args.length; k++) {
            stack.set(2 + k, JsSystem.toJava(args[k]));
        }
        try {
            self.evalNative(id, stack, 0, args.length);
        } catch (JsException thrown) {
            throw new JavaScriptException(JsSystem.toScript(thrown.value), null, 0);
        }
        // Quit unwinds the whole script run; the Java-side call and read catch it at the outer
        // edge.
        if (stack.quit) {
            throw new Quit();
        }
        Object result = stack.getObject(0);
        // The receiver sat in stack[0]. A native that leaves that slot unchanged therefore returns
        // undefined, not its receiver.
        return JsSystem.toScript(result == self ? null : result);
    }

    public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
        if (script != null) {
            return script.construct(cx, scope, args);
        }
        // The global JsObject is handed to the factory. Without a factory, the new object is a
        // plain object on OBJECT_PROTOTYPE.
        JsObject global = JsSystem.scopeOf(scope, this);
        JsObject obj = factory != null ? factory.newInstance(typeId, global) : new JsObject(OBJECT_PROTOTYPE);
        JsArray stack = new JsArray();
        stack.set(0, obj);
        stack.set(1, this);
        for (int k = 0; k < args.length; k++) {
            stack.set(2 + k, JsSystem.toJava(args[k]));
        }
        try {
            // The constructor id runs on the new object. Whatever it leaves in stack[0] is
            // ignored, because obj itself is returned.
            obj.evalNative(id, stack, 0, args.length);
        } catch (JsException thrown) {
            throw new JavaScriptException(JsSystem.toScript(thrown.value), null, 0);
        }
        return obj;
    }

    public boolean hasInstance(Scriptable instance) {
        // instanceof walks the instance's prototype chain looking for the value stored under
        // "prototype". Without that property, no step matches and the answer is false.
        Object prototype = data == null ? null : data.get("prototype");
        for (Scriptable p = instance.getPrototype(); p != null; p = p.getPrototype()) {
            if (p == prototype) {
                return true;
            }
        }
        return false;
    }

    public Scriptable getPrototype() {
        return __proto__ != null ? __proto__ : JsSystem.builtin("Function");
    }

    /** Ends the running script when a native has set the stack's abort flag. */
    static class Quit extends RuntimeException {
        Quit() {
            super("script ended");
        }
    }
}
