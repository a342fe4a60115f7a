/*
 * Checks script text for syntax with Rhino and wraps the unchanged source in a ScriptNode. A
 * syntax error is rethrown as ScanException with Rhino's message and line.
 */
package com.b.a.a;

import com.b.a.b.JsSystem;
import com.script.engine.compiler.ast.ScriptNode;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;

/**
 * Parses the scanner's script text. The syntax check is Rhino's; an error becomes a
 * ScanException with its line.
 */
public class Parser {

    private final JsScanner scanner;

    public Parser(JsScanner scanner) {
        this.scanner = scanner;
    }

    public ScriptNode parse() throws ScanException {
        // Every enter is paired with the Context.exit in finally, which runs even when parsing
        // throws.
        Context cx = JsSystem.enter();
        try {
            CompilerEnvirons env = new CompilerEnvirons();
            // Copies the language version and options that JsSystem.enter set, so the check
            // accepts ES6 syntax.
            env.initFromContext(cx);
            // The tree Rhino builds is thrown away: the call only raises EvaluatorException on bad
            // syntax, with lines counted from 1.
            new org.mozilla.javascript.Parser(env).parse(scanner.source, "script", 1);
            return new ScriptNode(scanner.source);
        } catch (EvaluatorException e) {
            throw new ScanException(e.details(), e.lineNumber());
        } finally {
            Context.exit();
        }
    }
}
