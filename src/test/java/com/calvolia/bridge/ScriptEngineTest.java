package com.calvolia.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.b.a.a.ScanException;
import com.b.a.a.ScriptEvalScope;
import com.b.a.b.JsArray;
import com.b.a.b.JsException;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Script text run by ScriptEvalScope against the project's script objects. */
@RunWith(RobolectricTestRunner.class)
public class ScriptEngineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Properties are read through their getter ids; eval with one argument runs in the global. */
    @Test
    public void scriptSeesNativeObjects() throws Exception {
        JsObject global = ScriptEvalScope.create();
        global.addVar("event", new KeyEvent2(true, false, true, false));

        Object r = ScriptEvalScope.roundTrip(
                "var k = event; [k.altkey, k.ctrlkey, k.shiftkey, '' + k, eval('k.metakey')].join()", global);

        assertEquals("true,false,true,[object KeyEvent],false", r);

        // a property's getter or setter that throws the script exception hands its value to the catch
        global.addVar("strict", new JsObject(JsObject.OBJECT_PROTOTYPE) {
            public void evalNative(int id, JsArray stack, int sp, int argc) {
                throw new JsException("no " + id);
            }
        }.addNative("value", 7, -1));
        assertEquals("no 7,no 8", ScriptEvalScope.roundTrip(
                "var r = []; try { strict.value; } catch (e) { r.push(e); }"
                + " try { strict.value = 1; } catch (e) { r.push(e); } r.join()", global));
    }

    /** Java calls a script function the way natives fire callbacks: this, function, arguments. */
    @Test
    public void javaCallsBackIntoScriptFunctions() throws Exception {
        JsObject global = ScriptEvalScope.create();
        ScriptEvalScope.roundTrip("var seen = []; function onEvent(a, b) { seen.push(a + b); return seen.length; }", global);

        JsFunction handler = (JsFunction) global.data.get("onEvent");
        JsArray stack = new JsArray();
        stack.set(0, global);
        stack.set(1, global);
        stack.set(2, handler);
        stack.set(3, "x");
        stack.set(4, 2);
        handler.call(stack, 1, 2);

        assertEquals(1.0, stack.getObject(1));
        assertEquals("x2", ScriptEvalScope.roundTrip("seen.join()", global));
    }

    /** A cached script is saved compiled and run again; a script that does not parse keeps the old file. */
    @Test
    public void cachedScriptIsSavedAndRunAgain() throws Exception {
        String file = new File(tmp.getRoot(), "js_app_js").getPath();
        JsObject global = ScriptEvalScope.create();

        ScriptEvalScope.saveToFile(file, "var n = (typeof n == 'number' ? n : 0) + 1; n", global);
        assertEquals(1.0, ScriptEvalScope.loadFromFile(file, global));
        assertEquals(2.0, ScriptEvalScope.loadFromFile(file, global));
        try {
            ScriptEvalScope.saveToFile(file, "var = ;", global);
            fail();
        } catch (ScanException expected) {
        }
        assertEquals(3.0, ScriptEvalScope.loadFromFile(file, global));
        assertEquals(Boolean.FALSE, ScriptEvalScope.loadFromFile(file + ".missing", global));
    }
}
