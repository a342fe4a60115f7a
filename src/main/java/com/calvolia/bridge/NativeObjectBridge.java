/*
 * JsArray wrapper around a native object. Writes with a numeric index, and native 57 with a
 * numeric argument, are mirrored into target through FileHelper, while JsArray still updates the
 * array itself.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;

public class NativeObjectBridge
  extends JsArray
{
  public Object target = null;
  
  public NativeObjectBridge(Object target)
  {
    this.target = target;
  }
  
  public void vmSetOperation(JsArray array, int index, int position)
  {
    super.vmSetOperation(array, index, position);
    // mirror numeric-index writes into the wrapped native object
    if (array.isNumber(index))
    {
      int id = array.getInt(index);
      FileHelper.setItem(this.target, id, array.getObject(position));
    }
  }
  
  public void evalNative(int index, JsArray environment, int baseIndex, int arity)
  {
    switch (index)
    {
    case 57: 
      if (environment.isNumber(baseIndex))
      {
        int id = environment.getInt(baseIndex);
        FileHelper.removeItem(this.target, id);
      }
      break;
    default:
      break;
    }
    // Reached for every index, so native 57 still goes to JsArray after the item has been removed
    // from target.
    super.evalNative(index, environment, baseIndex, arity);
  }
}
