package com.calvolia.bridge;

import com.b.a.b.b_2;

/**
 * Script array that mirrors its writes and deletions onto the wrapped native object.
 */
public class NativeObjectBridge
  extends b_2
{
  public Object target = null;
  
  public NativeObjectBridge(Object target)
  {
    this.target = target;
  }
  
  public void vmSetOperation(b_2 array, int index, int position)
  {
    super.vmSetOperation(array, index, position);
    // mirror numeric-index writes into the wrapped native object
    if (array.h(index))
    {
      int id = array.b(index);
      FileHelper.setItem(this.target, id, array.e(position));
    }
  }
  
  public void evalNative(int index, b_2 environment, int baseIndex, int arity)
  {
    switch (index)
    {
    case 57: 
      if (environment.h(baseIndex))
      {
        int id = environment.b(baseIndex);
        FileHelper.removeItem(this.target, id);
      }
      break;
    default:
      break;
    }
    // Deletion still runs normally on the script array after the native removal.
    super.evalNative(index, environment, baseIndex, arity);
  }
}
