/*
 * Carries the trimmed text of one text element, which sits in the attachment list at its place
 * between the TableDef entries.
 */
package gallalix.project.insurance.product.attachment.table;

import java.io.Serializable;

/**
 * A text standing between the tables of an attachment.
 */
public class TableText implements Serializable
{
	private static final long serialVersionUID = 1L;

	String text;

	public TableText(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}
}
