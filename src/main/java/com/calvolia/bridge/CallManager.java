/*
 * Script-facing call control that keeps a numeric call state and a script callback. call(cid) sets
 * state 1 and hands the id to PlatformUtil2 with this object as the Converter, so the platform's
 * answer later arrives in convert, which updates state and dispatches event 9 through
 * ScriptBridge. Native 230002 fills handle and callback, and fireStateChange does nothing until it
 * has run.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.callback.Converter;

public class CallManager
  extends JsObject
  implements Converter
{
  public static final JsObject CALL_MANAGER_PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE).
    addNative("onStateChange", 230001, -1).
    addNative("state", 230003, -1).
    addNative("call", 230004, 1).
    addNative("disconnect", 230005, 0);
  private Object handle = null;
  /**
   * Starts at 0, becomes 1 when call is issued, then 2 or 0 from convert; the state property hands
   * it to scripts as a double.
   */
  private int state = 0;
  private JsFunction callback = null;
  
  public CallManager()
  {
    super(CALL_MANAGER_PROTOTYPE);
    this.state = 0;
    PlatformUtil2.callCacheAdapter((Converter) null, "initCall", (Object) null);
  }
  
  public void evalNative(int index, JsArray environment, int baseIndex, int arity)
  {
    switch (index)
    {
    case 230001: 
      environment.set(baseIndex, this.callback);
      break;
    case 230003: 
      environment.set(baseIndex, (double) this.state);
      break;
    case 230004: 
      String cid = environment.getString(baseIndex + 2);
      this.state = 1;
      PlatformUtil2.callCacheAdapter((Converter) this, "call", (Object) cid);
      
      break;
    case 230005: 
      environment.set(baseIndex, -1.0D);
      break;
    default: 
      super.evalNative(index, environment, baseIndex, arity);
      break;
    case 230000: 
       
      break;
    case 230002: 
      this.handle = ScriptBridge.engine.processSrc((byte) 42, null, null, this, null);
      this.callback = ((JsFunction)environment.getObject(baseIndex));
    }
  }
  
  protected void fireStateChange()
  {
    if (this.callback != null)
    {
      JsArray args = new JsArray();
      args.set(0, this.handle);
      args.set(1, this.handle);
      args.set(2, this.callback);
      // The handle fills slots 0 and 1 and the callback itself fills slot 2 before call(args, 1,
      // 0) runs it.
      this.callback.call(args, 1, 0);
    }
  }
  
  public String toString()
  {
    return "[object CallManager]";
  }
  
  public Object convert(Object result)
  {
    // "2" and "0" are the call states reported by the platform
    if ("2".equals(result)) {
      this.state = 2;
    } else if ("0".equals(result)) {
      this.state = 0;
    }
    // Dispatch happens for every result, including values such as "1" that leave state unchanged.
    ScriptBridge.dispatchCall(this.handle, this, 9, null);
    
    return null;
  }
}
