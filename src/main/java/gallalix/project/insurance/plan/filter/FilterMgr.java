/*
 * Maps an attachment type name to a filter and returns it through either the commodity or the plan
 * filter interface. Each call creates a new filter instance. An unknown type, or a filter that
 * does not implement the requested interface, gives null rather than an exception.
 */
package gallalix.project.insurance.plan.filter;

import gallalix.project.insurance.plan.filter.chart.ChartFilter;
import gallalix.project.insurance.plan.filter.table.ComboFilter;
import gallalix.project.insurance.plan.filter.table.TableFilter;

public class FilterMgr
{
	private static Object filterOf(String type)
	{
		return "coverage".equals(type) ? (Object)new CoverageFilter() :
			"table".equals(type) ? (Object)new TableFilter() :
				"combo".equals(type) ? (Object)new ComboFilter() :
					"chart".equals(type) ? (Object)new ChartFilter() :
						null;
	}

	public static FilterCommodity getCommodityFilter(String attachInfoType) throws FilterNotFoundException
	{
		Object filter = filterOf(attachInfoType);
		// For example, "coverage" yields a CoverageFilter here, but getPlanFilter("coverage")
		// returns null unless CoverageFilter also implements FilterPlan.
		return filter instanceof FilterCommodity ? (FilterCommodity)filter : null;
	}

	public static FilterPlan getPlanFilter(String attachInfoType) throws FilterNotFoundException
	{
		Object filter = filterOf(attachInfoType);
		return filter instanceof FilterPlan ? (FilterPlan)filter : null;
	}
}
