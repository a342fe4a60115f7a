/*
 * Insurance compares each parser's getName with an attachment's type and stores what parse returns
 * under the attachment's name.
 */
package gallalix.project.insurance.product.attachment;

/**
 * Reads one type of product attachment; the type is its name ("coverage", "chart", "combo",
 * "table"), the same name the plan's FilterMgr knows it by.
 */
public interface AttachmentParser
{
	String getName();

	/**
	 * format 1 is an XmlNode.
	 */
	Object parse(Object node, int format);
}
