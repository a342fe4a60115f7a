package com.b.a.a;

import com.script.engine.compiler.ast.ScriptNode;
import com.b.a.b.JsObject;
import com.b.a.b.JsSystem;
import com.b.a.b.JsFunction;
import com.script.engine.compiler.backend.BinaryWriter;
import com.script.engine.compiler.backend.TreeResolver;
import com.b.a.b.JsArray;
import com.calvolia.engine.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Script object representing the global object in scripts,
 * but with the added ability to compile scripts to bytecode and read them back again.
 */
public class ScriptEvalScope extends JsObject {

  static final JsObject rootScope = new JsObject(OBJECT_PROTOTYPE);

  /**
   * Parses a script source and serializes the resulting tree
   * to bytecode.
   *
   * @param src    The source to parse.
   * @param stream The stream to write the binary output to.
   */
  public static void serializeTo(String src, OutputStream stream)
    throws ScanException, IOException {
    // The steps must run in order: parse, then resolve names on the tree, then write the tree as
    // binary.
    JsScanner sc = new JsScanner(src);
    Parser par = new Parser(sc);
    ScriptNode ast = par.parse();
    new TreeResolver().resolve(ast);
    DataOutputStream bs = new DataOutputStream(stream);
    new BinaryWriter(bs).write(ast);
    // Flushes output through to the caller's stream, which is left open.
    bs.flush();
  }

  /**
   * Creates a script object that can compile scripts, including
   * the eval function.
   */
  public static JsObject create() {
    return new ScriptEvalScope();
  }

  /**
   * Parses a script source to bytecode and then reads it back in again.
   */
  public static Object roundTrip(String src, JsObject scope) throws ScanException, IOException {
    // Runs the full write-then-read path in memory and returns whatever f.read yields
    // for that scope.
    ByteArrayOutputStream s = new ByteArrayOutputStream();
    serializeTo(src, s);
    byte[] buf = s.toByteArray();
    DataInputStream is = new DataInputStream(new ByteArrayInputStream(buf));

    Object v = JsFunction.read(is, scope);
    return v;
  }

  public static void saveToFile(String fileName, String src, JsObject scope) throws ScanException, IOException {
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    File file = new File(fileName);
    // The script is serialized to memory first, so a parse error throws before any existing file
    // is deleted.
    serializeTo(src, byteOut);
    if (file.exists()) {
      file.delete();
    }
    FileOutputStream out = new FileOutputStream(file);
    byteOut.writeTo(out);
    StreamUtils.closeQuietly(byteOut);
    StreamUtils.closeQuietly(out);
  }

    public static Object loadFromFile(String fileName, JsObject scope) {
        FileInputStream in = null;
        try {
            File file = new File(fileName);
            in = new FileInputStream(file);
            return JsFunction.read(new DataInputStream(in), scope);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is printed and yields Boolean false instead of a script value, so
            // callers must check the type.
            return false;
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

  public ScriptEvalScope() {
    super(rootScope);
    // rootScope is static, so every instance shares it and re-adds "eval". The 100 must match the
    // case in evalNative.
    rootScope.addVar("eval", new JsFunction(100, 2));
    scopeChain = JsSystem.create();
  }


  @Override
  public void evalNative(int loc, JsArray mg, int argBase, int returnBase) {
    switch (loc) {
      case 100:
        try {
          mg.set(argBase, roundTrip(mg.getString(argBase + 2),
            mg.isUndefined(argBase + 3) ? mg.getValue(argBase) : mg.getValue(argBase + 3)));
        } catch (Exception e) {
          // Checked exceptions are rethrown unchecked, carrying only their string form.
          throw new RuntimeException("" + e);
        }
        break;
      default:
        super.evalNative(loc, mg, argBase, returnBase);
    }
  }
}
