/*
 * Holds one chart line: the name, type and color are fixed by the constructor, while the start,
 * end and content formulas stay null until their setters are called, so a reader must allow for an
 * item that has no formulas yet.
 */
package gallalix.project.insurance.product.attachment.chart;

import java.io.Serializable;

import gallalix.tool.formula.Formula;

/**
 * One line of a chart: its value formula (content) over the axis range start..end.
 */
public class ChartItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	String name;
	String type;
	String color;
	/**
	 * Null until setStart is called, and nothing here checks that start comes before end.
	 */
	Formula start;
	Formula end;
	Formula content;

	public ChartItem(String name, String type, String color)
	{
		this.name = name;
		this.type = type;
		this.color = color;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public String getColor()
	{
		return color;
	}

	public Formula getStart()
	{
		return start;
	}

	public void setStart(Formula start)
	{
		this.start = start;
	}

	public Formula getEnd()
	{
		return end;
	}

	public void setEnd(Formula end)
	{
		this.end = end;
	}

	public Formula getContent()
	{
		return content;
	}

	public void setContent(Formula content)
	{
		this.content = content;
	}
}
