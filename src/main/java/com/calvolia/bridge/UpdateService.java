/*
 * Script object with two update commands that pass their string arguments to
 * ScriptBridge.engine.processCmd with codes 34 and 35. Indices it does not handle go to the global
 * scope rather than to JsObject.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;

public class UpdateService
  extends JsObject
{
  protected static final int ID_CHECK_UPDATE = 210001;
  protected static final int ID_GET_INSTALL_PACKAGE = 210002;
  public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE).
    addNative("checkUpdate", ID_CHECK_UPDATE, 1).
    addNative("getInstallPackage", ID_GET_INSTALL_PACKAGE, 2);
  
  public UpdateService(JsObject scope)
  {
    super(scope);
    // The constructor's scope argument becomes the prototype, and scopeChain is set to the global
    // scope so that the default branch can resolve other natives there.
    this.scopeChain = GlobalObjectFactory.getGlobalScope();
  }
  
  public void evalNative(int index, JsArray environment, int baseIndex, int arity)
  {
    switch (index)
    {
    case ID_CHECK_UPDATE: 
      ScriptBridge.engine.processCmd(null, (byte) 34, environment.getString(baseIndex + 2));
      break;
    case ID_GET_INSTALL_PACKAGE: 
      // the second argument is optional and defaults to "false"
      String ignoreCapacity = arity > 1 ? environment.getString(baseIndex + 3) : "false";
      String[] args = { environment.getString(baseIndex + 2), ignoreCapacity };
      ScriptBridge.engine.processCmd(null, (byte) 35, args);
      break;
    default:
      this.scopeChain.evalNative(index, environment, baseIndex, arity);
    }
  }
}
