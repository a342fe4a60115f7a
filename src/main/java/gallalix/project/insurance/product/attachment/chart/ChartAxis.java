/*
 * Describes a chart axis as formulas rather than numbers: start, end and step are evaluated by the
 * code that reads the chart, with the axis variable set to each value. Elements are kept in
 * insertion order and read by index.
 */
package gallalix.project.insurance.product.attachment.chart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import gallalix.tool.formula.Formula;
import gallalix.tool.formula.FormulaUtil;

/**
 * The axis of a chart: the axis variable runs from start to end by step (1 unless set), and
 * each element (a ChartItem) gives a line over it.
 */
public class ChartAxis implements Serializable
{
	private static final long serialVersionUID = 1L;

	Formula start;
	Formula end;
	/**
	 * Defaults to the constant formula 1; no method here changes it.
	 */
	Formula step = FormulaUtil.formulaOf("1");
	String axisVar;
	List elements = new ArrayList();

	public ChartAxis(Formula start, Formula end, String axisVar)
	{
		this.start = start;
		this.end = end;
		this.axisVar = axisVar;
	}

	public void addElement(ChartItem item)
	{
		elements.add(item);
	}

	public Formula getStart()
	{
		return start;
	}

	public Formula getEnd()
	{
		return end;
	}

	public Formula getStep()
	{
		return step;
	}

	public int getElementNum()
	{
		return elements.size();
	}

	public Object getElement(int i)
	{
		// Returns Object although only ChartItem can be added; an index outside 0 to
		// getElementNum()-1 throws.
		return elements.get(i);
	}

	public String getAxisVar()
	{
		return axisVar;
	}
}
