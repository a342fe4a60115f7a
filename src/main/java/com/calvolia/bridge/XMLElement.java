/*
 * Script wrapper for one backend XML element, kept beside a JsArray of child wrappers. init binds
 * an existing backend node or creates one under the parent. buildChildren then wraps each element,
 * text and CDATA child (backend types 2, 4 and 5) and appends it with addChild. appendChild writes
 * to the backend node first and to childNodeList second. Writing textContent rebuilds the whole
 * wrapper from the backend.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.engine.XmlHelper;

public class XMLElement
  extends XMLNode
{
  public static final JsObject ELEMENT_PROTOTYPE = new JsObject(XMLNode.NODE_PROTOTYPE).
    addNative("appendChild", 90001, 1).
    addNative("removeChild", 90002, 1).
    addNative("setAttribute", 90003, 2).
    addNative("getAttribute", 90004, 1).
    addNative("removeAttribute", 90018, 1).
    addNative("getElementById", 90016, 1).
    addNative("getElementsByTagName", 90017, 1).
    addNative("getElementByTagName", 90021, 1).
    addNative("tagName", 90010, -1).
    addNative("childNodes", 90006, -1).
    addNative("lastChild", 90014, -1).
    addNative("firstChild", 90013, -1).
    addNative("attributes", 90015, -1).
    addNative("id", 90019, -1).
    addNative("getElementByName", 90022, 1);
  /**
   * Replaced by a new array on every init, so child wrappers obtained before a reinit are no
   * longer in the list.
   */
  protected JsArray childNodeList = new JsArray();
  protected String tagName;
  protected XMLText textNode;
  
  public XMLElement()
  {
    super(ELEMENT_PROTOTYPE);
  }
  
  protected void addChild(XMLNode child)
  {
    // Appending at size() adds to the end: with 3 children the new one goes to index 3, stored
    // with its ownerElement set to this element.
    this.childNodeList.set(this.childNodeList.size(), child.setOwnerElement(this));
  }
  
  public void evalNative(int index, JsArray data, int baseIndex, int arity)
  {
    switch (index)
    {
    case 90001: 
      if ((data.getObject(baseIndex + 2) instanceof XMLNode))
      {
        XMLNode node = (XMLNode)data.getObject(baseIndex + 2);
        // the child type code tells the XML backend what kind of node is attached
        if ((node instanceof XMLElement))
        {
          XMLElement element = (XMLElement)node;
          XmlHelper.setChildAt(this.nodeData, element.nodeData, 2);
        }
        else if ((node instanceof CDataSection))
        {
          CDataSection cDataSection = (CDataSection)node;
          XmlHelper.setChildAt(this.nodeData, cDataSection.text, 5);
        }
        else if ((node instanceof XMLText))
        {
          XMLText text = (XMLText)node;
          XmlHelper.setChildAt(this.nodeData, text.text, 4);
        }
        // An XMLNode of any other kind still goes into childNodeList, with no change to the
        // backend.
        addChild(node);
      }
      break;
    case 90002: 
      data.set(baseIndex, FileHelper.removeChild(this, (XMLNode)data.getObject(baseIndex + 2)));
      break;
    case 90003: 
      XmlHelper.setAttr(this.nodeData, data.getString(baseIndex + 2), data.getString(baseIndex + 3));
      break;
    case 90004: 
      data.set(baseIndex, XmlHelper.getAttr(this.nodeData, data.getString(baseIndex + 2)));
      break;
    case 90013: 
      data.set(baseIndex, FileHelper.getFirstChild(this));
      break;
    case 90014: 
      data.set(baseIndex, FileHelper.getLastChild(this));
      break;
    case 90015: 
      data.set(baseIndex, FileHelper.getAttributes(this));
      break;
    case 90012: 
      data.set(baseIndex, this.childNodeList.getString(data.getInt(baseIndex + 2)));
      break;
    case 90006: 
      data.set(baseIndex, this.childNodeList);
      break;
    case 90007: 
      break;
    case 90018: 
      FileHelper.removeAttribute(this.nodeData, data.getString(baseIndex + 2));
      break;
    case 90016: 
      data.set(baseIndex, FileHelper.findByAttribute(this, "id", data.getString(baseIndex + 2)));
      break;
    case 90017: 
      JsArray mgs = new JsArray();
      FileHelper.collectByTagName(this, data.getString(baseIndex + 2), mgs);
      data.set(baseIndex, mgs);
      break;
    case 90019: 
      data.set(baseIndex, XmlHelper.getAttrOr(this.nodeData, "id", ""));
      break;
    case 90020: 
      // Index 90020 takes the id value from baseIndex itself, not from baseIndex + 2 as method
      // arguments are read.
      String id = data.getString(baseIndex);
      XmlHelper.setAttr(this.nodeData, "id", id);
      break;
    case 90021: 
      data.set(baseIndex, FileHelper.findByTagName(this, data.getString(baseIndex + 2)));
      break;
    case 90022: 
      data.set(baseIndex, FileHelper.findByAttribute(this, "name", data.getString(baseIndex + 2)));
      break;
    case 90010: 
      data.set(baseIndex, XmlHelper.getName(this.nodeData));
      break;
    case 92001: 
      data.set(baseIndex, XmlHelper.getText(this.nodeData));
      break;
    case 92002: 
      Object r = data.getObject(baseIndex);
      if ((r instanceof XMLText)) {
        this.textNode = ((XMLText)r);
      } else if ((r instanceof String)) {
        // Any other value type keeps the previous textNode; with none set, the write is ignored.
        this.textNode = new XMLText().initText(this, (String)r);
      }
      if (this.textNode == null) {
        break;
      }
      XmlHelper.setText(this.nodeData, this.textNode.text);
      // rebuild the wrapper from the updated node
      if (this.nodeData != null) {
        // init resets childNodeList and reads the children again from the backend, so child
        // wrappers created before this write are replaced.
        init(this.ownerElement, this.parentNode, this.nodeData);
      }
      break;
    default: 
      // Exceptions from inherited natives are printed here and not passed on to the script engine.
      try
      {
        super.evalNative(index, data, baseIndex, arity);
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }
  }
  
  protected void buildChildren()
  {
    // The child count is fetched again on each pass; children whose type is not 2, 4 or 5 are
    // skipped and get no wrapper.
    for (int i = 0; i < XmlHelper.getChildCount(this.nodeData); i++)
    {
      Object childNode = XmlHelper.getChildAt(this.nodeData, i);
      int type = XmlHelper.getChildType(this.nodeData, i);
      if (type == 2) {
        // Child elements inherit this element's owner and take this element as parent.
        addChild(new XMLElement().init(this.ownerElement, this, childNode));
      } else if (type == 4) {
        addChild(new XMLText().initText(this, XmlHelper.asString(childNode)));
      } else if (type == 5) {
        addChild((CDataSection)new CDataSection().initText(this, XmlHelper.asString(childNode)));
      }
    }
  }
  
  private void initialize()
  {
    if (this.nodeData != null) {
      buildChildren();
    }
  }
  
  protected XMLElement init(XMLElement ownerElement, XMLNode parentNode, Object tag)
  {
    this.childNodeList = new JsArray();
    this.ownerElement = ownerElement;
    this.parentNode = parentNode;
    // tag is either an existing backend node or the name of a new element
    if (XmlHelper.isElement(tag))
    {
      this.nodeData = tag;
      this.textNode = new XMLText().initText(this.parentNode, XmlHelper.getText(this.nodeData));
      this.tagName = XmlHelper.getName(this.nodeData);
    }
    else
    {
      // Only this branch uses parentNode's backend node, so parentNode must be null or an
      // XMLElement; textNode and tagName are left untouched here, and the tagName property reads
      // the name from the backend anyway.
      this.nodeData = XmlHelper.createElement(parentNode != null ? ((XMLElement)parentNode).nodeData : null, (String)tag);
    }
    initialize();
    return this;
  }
  
  public String toString()
  {
    return "[object XMLElement]";
  }
}
