/*
 * Wraps a DOM Element so the product loaders can read a file by names, attributes, text and child
 * lists. load uses the default DocumentBuilderFactory, which is not namespace-aware, so tag names
 * keep any prefix.
 */
package gallalix.project.insurance.product.load;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An element of a product XML file.
 */
public class XmlNode
{
	Element element;

	public XmlNode(Element element)
	{
		this.element = element;
	}

	/**
	 * The root element of the file.
	 */
	public static XmlNode load(File file) throws Exception
	{
		return new XmlNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
	}

	public String getName()
	{
		return element.getTagName();
	}

	/**
	 * Null when the attribute is absent.
	 */
	public String getAttribute(String name)
	{
		// DOM gives an empty string for a missing attribute, so hasAttribute is checked first. The
		// null that results is what makes formulaOf give no formula and spanOf default to 1.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public String getText()
	{
		// Returns the text of all descendants joined together, not just the direct text.
		return element.getTextContent();
	}

	public List getChildren()
	{
		return getChildren(null);
	}

	/**
	 * The child elements with this tag, all of them for a null tag.
	 */
	public List getChildren(String tag)
	{
		List list = new ArrayList();
		// Takes only direct children, in document order. Text and comment nodes are skipped, and
		// each call makes new wrappers.
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (tag == null || tag.equals(((Element)n).getTagName())))
				list.add(new XmlNode((Element)n));
		return list;
	}
}
