/*
 * Resolves formula variables for one commodity. get answers THIS first, then any named formula of
 * the product, run against these same factors so that formulas can use each other. Then come the
 * commodity's own inputs, and every other name is passed to the plan's factors through
 * FactorsSupport. Results can be kept in the buffer by name, and Plan.reset empties every
 * commodity's buffer when a commodity is added.
 */
package gallalix.project.insurance.plan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gallalix.tool.formula.Formula;

/**
 * The variables of a commodity: THIS (these factors), the product's named formulas, AMOUNT,
 * PREMIUM, QUANTITY, PAY (years of payment), RIDERS (codes of the riders attached), then the
 * plan's (AGE, GENDER_CODE and the insured's data). It also buffers the results the product's
 * formulas keep between runs; the buffer is emptied when an input of the plan changes.
 */
public class CommodityFactors extends FactorsSupport
{
	private static final long serialVersionUID = 1L;

	Commodity commodity;
	/**
	 * Keyed by variable name; only clearBuffer empties it, and it is called from Plan.reset.
	 */
	Map buffer = new HashMap();

	public CommodityFactors(Commodity commodity)
	{
		super(commodity.getPlan().getFactors());
		this.commodity = commodity;
	}

	public Commodity getCommodity()
	{
		return commodity;
	}

	public Object getBufferValue(String name)
	{
		return buffer.get(name);
	}

	public void setBufferValue(String name, Object value)
	{
		buffer.put(name, value);
	}

	public void clearBuffer()
	{
		buffer.clear();
	}

	public Object get(String name)
	{
		// THIS lets a formula reach these factors object itself, for example to read or write the
		// buffer.
		if ("THIS".equals(name))
			return this;

		// Product formulas are looked up before the fixed names below, so a formula named AMOUNT
		// or PAY would hide the commodity's own value.
		Formula f = commodity.getProduct().getFormula(name);
		if (f != null)
			return f.run(this);

		if ("AMOUNT".equals(name))
			return new Double(commodity.getAmount());
		if ("PREMIUM".equals(name))
			return new Double(commodity.getPremium());
		if ("QUANTITY".equals(name))
			return new Integer(commodity.getQuantity());
		// Gives 0 when no pay option is chosen; see Input.periodOf.
		if ("PAY".equals(name))
			return new Integer(Input.periodOf(commodity.getPay()));
		if ("RIDERS".equals(name))
		{
			List riders = new ArrayList();
			Plan plan = commodity.getPlan();
			// Riders are the plan's commodities whose parent is this very object (identity, not
			// equals). The list keeps plan order and may hold the same product id twice.
			for (int i = 0; i < plan.size(); i++)
				if (plan.getCommodity(i).getParent() == commodity)
					riders.add(plan.getCommodity(i).getProduct().getId());
			return riders;
		}

		return super.get(name);
	}
}
