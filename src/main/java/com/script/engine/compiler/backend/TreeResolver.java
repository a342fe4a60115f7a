/*
 * resolve does nothing, so calling it any number of times leaves the tree unchanged.
 */
package com.script.engine.compiler.backend;

import com.script.engine.compiler.ast.ScriptNode;

/**
 * Name resolution step between parsing and writing. Rhino binds the names itself when it compiles
 * the text it runs, so there is nothing to resolve ahead.
 */
public class TreeResolver {

    public void resolve(ScriptNode ast) {
    }
}
