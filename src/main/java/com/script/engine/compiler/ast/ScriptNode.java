/*
 * Stores the source text unchanged in a final field that the constructor sets once.
 */
package com.script.engine.compiler.ast;

/**
 * A parsed script. Rhino runs script text, so the tree is the checked source itself.
 */
public class ScriptNode {

    public final String source;

    public ScriptNode(String source) {
        this.source = source;
    }
}
