/*
 * Common base for the XML wrappers, holding the parent wrapper, the owning element and the backend
 * node in nodeData. evalNative adds nothing and hands every index to JsObject.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;

class XMLNode
  extends JsObject
{
  public static final JsObject NODE_PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE).addNative("textContent", 92001, -1);
  protected XMLNode parentNode = null;
  protected XMLElement ownerElement = null;
  protected Object nodeData;
  
  public XMLNode()
  {
    super(NODE_PROTOTYPE);
  }
  
  public XMLNode(JsObject prototype)
  {
    super(prototype);
  }
  
  public XMLNode setOwnerElement(XMLElement ownerElement)
  {
    this.ownerElement = ownerElement;
    // Returning this lets addChild set the owner and store the child in a single expression.
    return this;
  }
  
  public void evalNative(int index, JsArray environment, int baseIndex, int arity)
  {
    super.evalNative(index, environment, baseIndex, arity);
  }
  
  public String toString()
  {
    return "[object Node]";
  }
}
