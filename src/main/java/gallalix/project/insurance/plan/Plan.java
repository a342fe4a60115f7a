/*
 * Holds the insured, the holder and an ordered list of commodities. Index 0 is the one filtrate
 * treats as main. The plan's factors end every commodity's factor chain and answer AGE and
 * GENDER_CODE from the insured. Adding a commodity empties every commodity's buffer, and check and
 * format gather results commodity by commodity in list order.
 */
package gallalix.project.insurance.plan;

import java.util.ArrayList;
import java.util.List;

import gallalix.project.finance.Product;
import gallalix.project.insurance.plan.filter.FilterMgr;
import gallalix.project.insurance.plan.filter.FilterPlan;
import gallalix.project.insurance.product.Insurance;
import gallalix.project.insurance.product.rule.Rule;
import gallalix.tool.formula.Factors;

/**
 * The products bought for one insured person: main commodities and their riders.
 */
public class Plan
{
	InsuranceCustomer insurant;
	InsuranceCustomer holder;
	List commodities = new ArrayList();
	Factors factors;

	public Plan(InsuranceCustomer insurant, InsuranceCustomer holder)
	{
		this.insurant = insurant;
		this.holder = holder;

		// AGE (at the last birthday) and GENDER_CODE of the insured, then the insured's data
		factors = new Factors()
		{
			public Object get(String name)
			{
				// AGE is computed from the current date on every call, so it is never cached and
				// changes when a birthday passes.
				return "AGE".equals(name) ? new Integer(Time.ageOf(Plan.this.insurant.getBirthday())) :
					"GENDER_CODE".equals(name) ? new Integer(Plan.this.insurant.getGenderCode()) : Plan.this.insurant.get(name);
			}
		};
	}

	public InsuranceCustomer getInsurant()
	{
		return insurant;
	}

	public InsuranceCustomer getHolder()
	{
		return holder;
	}

	public Factors getFactors()
	{
		return factors;
	}

	public Commodity newCommodity(Product product)
	{
		return newCommodity(null, product);
	}

	public Commodity newCommodity(Commodity parent, Product product)
	{
		// The cast throws ClassCastException for a product that is not an Insurance, and it does
		// so before anything is added.
		Commodity c = new Commodity(this, parent, (Insurance)product);
		commodities.add(c);
		// reset runs after the add, so the new commodity's buffer is emptied as well.
		reset();
		return c;
	}

	public int size()
	{
		return commodities.size();
	}

	/**
	 * Null out of range.
	 */
	public Commodity getCommodity(int i)
	{
		return i >= 0 && i < commodities.size() ? (Commodity)commodities.get(i) : null;
	}

	/**
	 * Empties the buffered results of every commodity: an input changed.
	 */
	void reset()
	{
		for (int i = 0; i < commodities.size(); i++)
			((CommodityFactors)getCommodity(i).getFactors()).clearBuffer();
	}

	/**
	 * The main product's attachment of this name through its plan filter (combo).
	 */
	public Object filtrate(String name)
	{
		Commodity main = getCommodity(0);
		// An empty plan gives null. The filter is chosen by the type recorded for this attachment
		// on the first commodity's product, e.g. combo.
		FilterPlan filter = main == null ? null : FilterMgr.getPlanFilter(main.getProduct().getAttachmentType(name));
		return filter == null ? null : filter.filtrate(this, name);
	}

	public List<Rule> check()
	{
		List list = new ArrayList();
		for (int i = 0; i < commodities.size(); i++)
			list.addAll(getCommodity(i).check());
		return list;
	}

	public Object format(String id)
	{
		List list = new ArrayList();
		for (int i = 0; i < commodities.size(); i++)
			list.addAll((List)getCommodity(i).format(id));
		return list;
	}
}
