/*
 * Turns each ChartDef in the product's chart attachment list into a Chart evaluated against the
 * commodity's factors. filterChart returns null when the definition's "condition" setting
 * evaluates false. Otherwise it copies every additional setting and evaluates the axis start, end
 * and step. It then walks x from start to end, binding the axis variable on a Stack layered over
 * the factors, and for each ChartItem element evaluates that item's own range and value. Any
 * exception raised in filterChart is rethrown as a FilterException.
 */
package gallalix.project.insurance.plan.filter.chart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import gallalix.project.insurance.plan.Commodity;
import gallalix.project.insurance.plan.FactorsSupport;
import gallalix.project.insurance.plan.filter.FilterCommodity;
import gallalix.project.insurance.plan.filter.FilterException;
import gallalix.project.insurance.product.attachment.chart.ChartAxis;
import gallalix.project.insurance.product.attachment.chart.ChartDef;
import gallalix.project.insurance.product.attachment.chart.ChartItem;
import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;
import gallalix.tool.formula.Value;
import gallalix.tool.script.Stack;

public class ChartFilter implements FilterCommodity
{
	private static final long serialVersionUID = 1L;

	private static Chart filterChart(ChartDef chart2, Factors factors)
	{
		try
		{
			Formula condition = (Formula)chart2.getAdditional("condition");
			if (condition != null && !Value.booleanOf(condition, factors))
				return null;

			Chart chart = new Chart();

			Map additional = chart2.getAdditional();
			if (additional != null)
				for (Iterator iter = additional.keySet().iterator(); iter.hasNext(); )
				{
					String key = (String)iter.next();
					chart.setAdditional(key, chart2.getAdditional(key));
				}

			// A chart without an axis is still returned, with its settings but no series.
			ChartAxis xxx = chart2.getAxis();
			if (xxx != null && xxx instanceof ChartAxis)
			{
				ChartAxis axis = xxx;
				int start = Value.intOf(axis.getStart(), factors);
				int end = Value.intOf(axis.getEnd(), factors);
				int step = Value.intOf(axis.getStep(), factors);

				chart.setStart(start);
				chart.setEnd(end);
				chart.setStep(step);

				chart.setSize(axis.getElementNum());

				Stack stack = new Stack(factors);
				// x runs from start to end inclusive in steps of step; for example, start 0, end
				// 10 and step 5 visit 0, 5 and 10.
				for (int j = start; j <= end; j += step)
				{
					// Binding the axis variable first lets each item's range and content formulas
					// read the current x.
					stack.set(axis.getAxisVar(), new Integer(j));

					// Elements that are not ChartItem objects are skipped but still use up their
					// index, so series ids match element positions.
					for (int i = 0; i < axis.getElementNum(); i++)
					{
						Object xy = axis.getElement(i);
						if (xy instanceof ChartItem)
						{
							ChartItem item = (ChartItem)xy;

							// Each item's range is evaluated again at every x, because it may
							// depend on the axis variable.
							int startY = Value.intOf(item.getStart(), stack, start);
							int endY = Value.intOf(item.getEnd(), stack, start);

							// Only x values inside the item's inclusive range get a value; other
							// positions in the series stay null.
							if (j >= startY && j <= endY)
							{
								String name = item.getName();

								// The element index is the series id and x itself is the array
								// position. For example, x = 25 for element 2 is stored in series
								// 2 at data[25], so x must fit both Chart's 80 series slots and
								// ChartLine's 200 positions.
								chart.setItem(i, j, startY, endY, item.getType(), name, item.getColor(), Value.decimalOf(item.getContent(), stack));
							}
						}
					}
				}
			}

			return chart;
		}
		catch (Exception e)
		{
			throw new FilterException(e);
		}
	}

	@Override
	public Object filtrate(Commodity commodity, String name)
	{
		// The attachment must be a List or null. A missing attachment returns null rather than an
		// empty list, and elements that are not ChartDef objects are skipped.
		List ccs = (List)commodity.getProduct().getAttachment(name);
		List charts = null;

		if (ccs != null)
		{
			charts = new ArrayList();
			FactorsSupport factors = commodity.getFactors();

			for (int i = 0; i < ccs.size(); i++)
			{
				Object xy = ccs.get(i);
				if (xy instanceof ChartDef)
				{
					ChartDef chart2 = (ChartDef)xy;

					Chart chart = filterChart(chart2, factors);
					// Charts whose condition fails are left out, so positions in the result can
					// differ from positions in the definition list.
					if (chart != null)
						charts.add(chart);
				}
			}
		}

		return charts;
	}
}
