/*
 * A cell of a filled Table: text plus row and column span. Title grids use spans above 1 for
 * merged cells, body rows built by the filters use 1 by 1, and positions a span covers carry null
 * text and zero spans.
 */
package gallalix.project.insurance.plan.filter.table;

import java.io.Serializable;

/**
 * A cell of a table. A title position covered by a spanning cell holds a Blank without text.
 */
public class Blank implements Serializable
{
	private static final long serialVersionUID = 1L;

	String text;
	int rowspan;
	int colspan;

	public Blank(String text, int rowspan, int colspan)
	{
		this.text = text;
		this.rowspan = rowspan;
		this.colspan = colspan;
	}

	public String getText()
	{
		return text;
	}

	public int getRowspan()
	{
		return rowspan;
	}

	public int getColspan()
	{
		return colspan;
	}
}
