/*
 * write puts out its three parts in order on the caller's stream and neither flushes nor closes
 * it.
 */
package com.script.engine.compiler.backend;

import com.script.engine.compiler.ast.ScriptNode;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes a parsed script as compiled code: a magic number, then the UTF-8 text (length first).
 * com.b.a.b.JsFunction.read loads and runs it.
 */
public class BinaryWriter {

    public static final int MAGIC = 0x4D534A53;

    private final DataOutputStream out;

    public BinaryWriter(DataOutputStream out) {
        this.out = out;
    }

    public void write(ScriptNode ast) throws IOException {
        byte[] text = ast.source.getBytes("UTF-8");
        out.writeInt(MAGIC);
        // The length is the UTF-8 byte count, not the character count, so é counts as 2;
        // DataOutputStream writes both ints big-endian.
        out.writeInt(text.length);
        out.write(text);
    }
}
