/*
 * Fills the TableDef entries of a commodity's table attachment and skips any other entries in its
 * list. Each definition becomes a Table with the definition's title rows and one body row per
 * value of the row variable. Each column formula is evaluated on a Stack over the commodity's
 * factors. textOf is shared with ComboFilter to print decimals with two places.
 */
package gallalix.project.insurance.plan.filter.table;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import gallalix.project.insurance.plan.Commodity;
import gallalix.project.insurance.plan.filter.FilterCommodity;
import gallalix.project.insurance.plan.filter.FilterException;
import gallalix.project.insurance.product.attachment.table.TableDef;
import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;
import gallalix.tool.formula.Value;
import gallalix.tool.script.Stack;

/**
 * Fills the tables of a table attachment for a commodity (its texts are left out).
 */
public class TableFilter implements FilterCommodity
{
	private static final long serialVersionUID = 1L;

	public Object filtrate(Commodity commodity, String name)
	{
		// The attachment must be a List; this cast is outside the try, so a ClassCastException is
		// not wrapped. No attachment of that name gives null.
		List defs = (List)commodity.getProduct().getAttachment(name);
		if (defs == null)
			return null;

		List tables = new ArrayList();
		for (int i = 0; i < defs.size(); i++)
			if (defs.get(i) instanceof TableDef)
				tables.add(filterTable((TableDef)defs.get(i), commodity.getFactors()));
		return tables;
	}

	/**
	 * One body row for each value of the row variable from..to, a cell for each column formula.
	 */
	public static Table filterTable(TableDef def, Factors factors)
	{
		try
		{
			List cols = def.getColumns();
			Table table = new Table(cols.size(), def.getTitleRows());

			Stack stack = new Stack(factors);
			// From and to are evaluated on the plain factors, not the stack. A from greater than
			// to gives a table with titles and no body rows.
			int end = Value.intOf(def.getTo(), factors);
			for (int j = Value.intOf(def.getFrom(), factors); j <= end; j++)
			{
				// One stack is reused and each pass overwrites the row variable, e.g. from 1 to 3
				// evaluates the columns with it set to 1, 2 and 3.
				stack.set(def.getVar(), new Integer(j));

				Blank[] row = new Blank[cols.size()];
				for (int c = 0; c < row.length; c++)
					row[c] = new Blank(textOf(Value.valueOf((Formula)cols.get(c), stack)), 1, 1);
				table.addRow(row);
			}
			return table;
		}
		catch (RuntimeException e)
		{
			throw new FilterException(e);
		}
	}

	/**
	 * The text of a cell: a number rounded to two decimals.
	 */
	static String textOf(Value v)
	{
		// Only decimal values are rounded, e.g. 12.345 becomes 12.35 half up; other values print
		// through their own toString.
		return v.isDecimal() ? new Value(v.toDecimal().setScale(2, BigDecimal.ROUND_HALF_UP)).toString() : v.toString();
	}
}
