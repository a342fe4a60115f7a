/*
 * Script wrapper that holds a text value in text. textContent and data return it, and writing
 * either one also writes the text to the owner element's backend node.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.engine.XmlHelper;

class XMLText
  extends XMLNode
{
  public static final JsObject TEXT_PROTOTYPE = new JsObject(NODE_PROTOTYPE).
    addNative("data", 91001, -1).
    addNative("length", 91003, -1);
  String text = null;
  
  public XMLText()
  {
    super(TEXT_PROTOTYPE);
  }
  
  /**
   * Lets a subclass supply its own prototype in place of TEXT_PROTOTYPE.
   */
  protected XMLText(JsObject prototype)
  {
    super(prototype);
  }
  
  public XMLText initText(XMLNode parentNode, String tag)
  {
    this.parentNode = parentNode;
    this.text = tag;
    return this;
  }
  
  public void evalNative(int index, JsArray environment, int baseIndex, int arity)
  {
    switch (index)
    {
    case 92001: 
      environment.set(baseIndex, this.text);
      break;
    case 92002: 
      this.text = environment.getString(baseIndex);
      // The backend node is only reachable once ownerElement is set, which happens after the node
      // has been added with addChild; until then only the local copy is updated.
      if (this.ownerElement != null) {
        XmlHelper.setText(this.ownerElement.nodeData, this.text);
      }
      break;
    case 91001: 
      environment.set(baseIndex, this.text);
      break;
    case 91002: 
      // Writing data works like writing textContent above, including the write-through to the
      // owner's backend text.
      this.text = environment.getString(baseIndex);
      if (this.ownerElement != null) {
        XmlHelper.setText(this.ownerElement.nodeData, this.text);
      }
      break;
    case 91003: 
      // Gives the Java string length, 3 for "abc"; text stays null until initText or a write
      // assigns it.
      environment.set(baseIndex, this.text.length());
      break;
    default: 
      super.evalNative(index, environment, baseIndex, arity);
    }
  }
  
  public String toString()
  {
    return "[object Text]";
  }
}
