/*
 * Turns a combo attachment into sums by year. A first pass collects the distinct groups in
 * first-seen order and the last year, from the items' to formulas on the main commodity's factors.
 * A second pass evaluates each item's amount for each year on the commodity holding the item's
 * product code, with YEAR set on a Stack over that commodity's factors. The one table is returned
 * inside a list, and any RuntimeException, such as an empty plan or a wrong attachment class,
 * comes out as FilterException.
 */
package gallalix.project.insurance.plan.filter.table;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import gallalix.project.insurance.plan.Commodity;
import gallalix.project.insurance.plan.Plan;
import gallalix.project.insurance.plan.filter.FilterException;
import gallalix.project.insurance.plan.filter.FilterPlan;
import gallalix.project.insurance.product.attachment.combo.ComboItem;
import gallalix.project.insurance.product.attachment.combo.ComboSingle;
import gallalix.tool.formula.Value;
import gallalix.tool.script.Stack;

/**
 * The combined benefits of a plan, from the main product's combo attachment: one table with a
 * row for each policy year (variable YEAR, from 1) and a column for each group, summing the
 * amounts of the group's items whose product is in the plan, visible and in their years. The
 * title row is the attachment's texts, group names where they run out.
 */
public class ComboFilter implements FilterPlan
{
	private static final long serialVersionUID = 1L;

	public Object filtrate(Plan plan, String name)
	{
		try
		{
			Commodity main = plan.getCommodity(0);
			// The attachment must be a ComboSingle; otherwise the cast throws, and the exception
			// is wrapped below.
			ComboSingle combo = (ComboSingle)main.getProduct().getAttachment(name);
			List items = combo.getItemList();

			List groups = new ArrayList();
			int end = 0;
			for (int i = 0; i < items.size(); i++)
			{
				ComboItem item = (ComboItem)items.get(i);
				if (!groups.contains(item.getGroup()))
					groups.add(item.getGroup());
				// The end year is always computed with the main commodity's factors, even for
				// riders' items, e.g. items ending at 20 and 30 give 30 rows.
				end = Math.max(end, Value.intOf(item.getTo(), main.getFactors()));
			}

			List title = new ArrayList();
			// Column 0 is the year column. Titles come from the attachment's texts by position and
			// fall back to group names, so the texts {Year} with groups A and B give Year, A, B; a
			// missing first text gives an empty title.
			for (int c = 0; c <= groups.size(); c++)
				title.add(new Object[]{c < combo.getTextList().size() ? (String)combo.getTextList().get(c) : c == 0 ? "" : (String)groups.get(c - 1), new Integer(1), new Integer(1)});
			List titleRows = new ArrayList();
			titleRows.add(title);
			Table table = new Table(groups.size() + 1, titleRows);

			for (int year = 1; year <= end; year++)
			{
				BigDecimal[] sums = new BigDecimal[groups.size()];
				for (int i = 0; i < items.size(); i++)
				{
					ComboItem item = (ComboItem)items.get(i);
					Commodity c = commodityOf(plan, item.getCode());
					// An item adds nothing when its product is not in the plan or its visible
					// formula is false; a null visible counts as shown.
					if (c == null || (item.getVisible() != null && !Value.booleanOf(item.getVisible(), c.getFactors())))
						continue;
					// From and to are evaluated again on the item's own commodity, so they may
					// differ from the end year found above.
					if (year < Value.intOf(item.getFrom(), c.getFactors()) || year > Value.intOf(item.getTo(), c.getFactors()))
						continue;

					Stack stack = new Stack(c.getFactors());
					stack.set("YEAR", new Integer(year));
					int g = groups.indexOf(item.getGroup());
					BigDecimal amount = Value.decimalOf(item.getAmount(), stack);
					// Null means no item of the group applied this year, which leaves the cell
					// empty rather than 0.
					sums[g] = sums[g] == null ? amount : sums[g].add(amount);
				}

				Blank[] row = new Blank[groups.size() + 1];
				row[0] = new Blank(String.valueOf(year), 1, 1);
				for (int g = 0; g < sums.length; g++)
					row[g + 1] = new Blank(sums[g] == null ? "" : TableFilter.textOf(new Value(sums[g])), 1, 1);
				table.addRow(row);
			}

			List tables = new ArrayList();
			tables.add(table);
			return tables;
		}
		catch (RuntimeException e)
		{
			throw new FilterException(e);
		}
	}

	private static Commodity commodityOf(Plan plan, String code)
	{
		for (int i = 0; i < plan.size(); i++)
			if (plan.getCommodity(i).getProduct().getId().equals(code))
				return plan.getCommodity(i);
		return null;
	}
}
