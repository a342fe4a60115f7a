/*
 * Script-facing XML document that wraps a backend document from XmlHelper and exposes its root as
 * an XMLElement tree. parse sets source and builds rootElement. The lookups by id, name and tag
 * search from rootElement through FileHelper, so they need a parsed document. loadXML, load,
 * createElement and createCDATASection pass the document itself to FileHelper.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.engine.XmlHelper;

public class XMLDocument
  extends JsObject
{
  public static final JsObject DOCUMENT_PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE).
    addNative("documentElement", 80001, -1).
    addNative("createElement", 80005, 1).
    addNative("createCDATASection", 80009, 1).
    addNative("loadXML", 80003, 1).
    addNative("load", 80008, 1).
    addNative("createDocument", 80004, 0).
    addNative("getElementById", 80006, 1).
    addNative("getElementsByTagName", 80007, 1).
    addNative("getElementByTagName", 80010, 1).
    addNative("getElementByName", 80011, 1);
  /**
   * Null until parse finds a document node; parse leaves it as it was when XmlHelper.getDocument
   * returns null.
   */
  protected XMLElement rootElement;
  protected Object source = XmlHelper.createDocument();
  
  public XMLDocument()
  {
    super(DOCUMENT_PROTOTYPE);
  }
  
  public void evalNative(int index, JsArray environment, int baseIndex, int arity)
  {
    switch (index)
    {
    case 80001: 
      environment.set(baseIndex, this.rootElement);
      break;
    case 80002: 
      break;
    case 80003: 
      environment.set(baseIndex, FileHelper.parseDocument(this, (String)environment.getObject(baseIndex + 2)));
      break;
    case 80004: 
      environment.set(baseIndex, FileHelper.createDocument());
      break;
    case 80005: 
      environment.set(baseIndex, FileHelper.createElement(this, (String)environment.getObject(baseIndex + 2)));
      break;
    case 80006: 
      environment.set(baseIndex, FileHelper.findByAttribute(this.rootElement, "id", environment.getString(baseIndex + 2)));
      break;
    case 80008: 
      FileHelper.load(this, (String)environment.getObject(baseIndex + 2));
      break;
    case 80007: 
      JsArray mgs = new JsArray();
      // Each call gets a fresh array, so a list held from an earlier call does not pick up later
      // matches.
      FileHelper.collectByTagName(this.rootElement, environment.getString(baseIndex + 2), mgs);
      environment.set(baseIndex, mgs);
      break;
    case 80009: 
      environment.set(baseIndex, FileHelper.createCDATASection(this, environment.getString(baseIndex + 2)));
      break;
    case 80010: 
      environment.set(baseIndex, FileHelper.findByTagName(this.rootElement, environment.getString(baseIndex + 2)));
      break;
    case 80011: 
      environment.set(baseIndex, FileHelper.findByAttribute(this.rootElement, "name", environment.getString(baseIndex + 2)));
      break;
    default: 
      super.evalNative(index, environment, baseIndex, arity);
    }
  }
  
  public XMLDocument parse(Object object)
  {
    this.source = object;
    Object node = XmlHelper.getDocument(this.source);
    if (node != null)
    {
      this.rootElement = new XMLElement();
      // The root is passed as both its own owner and its own parent, and init then wraps its
      // element, text and CDATA children.
      this.rootElement.init(this.rootElement, this.rootElement, node);
    }
    return this;
  }
  
  public String toString()
  {
    return "[object XMLDocument]";
  }
}
