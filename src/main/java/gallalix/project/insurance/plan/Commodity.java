/*
 * Every setter stores its value and then calls plan.reset. Formulas for the premium, rules and
 * tables are evaluated against factors, a CommodityFactors that the constructor builds on this
 * object. Riders are found by scanning the plan for commodities whose parent is this one.
 * Attachments are read from the product and passed through the filter for their type, or through
 * TableFilter for table definitions.
 */
package gallalix.project.insurance.plan;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gallalix.project.insurance.plan.filter.FilterCommodity;
import gallalix.project.insurance.plan.filter.FilterMgr;
import gallalix.project.insurance.plan.filter.table.TableFilter;
import gallalix.project.insurance.product.Insurance;
import gallalix.project.insurance.product.Option;
import gallalix.project.insurance.product.attachment.coverage.Coverage;
import gallalix.project.insurance.product.attachment.coverage.CoverageParagraph;
import gallalix.project.insurance.product.attachment.table.TableDef;
import gallalix.project.insurance.product.attachment.table.TableText;
import gallalix.project.insurance.product.rule.Rule;
import gallalix.tool.formula.Value;

/**
 * One product bought in a plan (a rider has the commodity of its main product as parent). Each
 * option input starts at the product's first option; a rank sets the amount to its value.
 */
public class Commodity implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Owner of this commodity; getRider scans it, and every setter resets it.
	 */
	Plan plan;
	/**
	 * getRider compares this field by identity, so a rider belongs to one commodity object only.
	 */
	Commodity parent;
	Insurance product;
	CommodityFactors factors;

	double amount;
	int quantity;
	double premium;
	/**
	 * Maps each option type to the Input built from the chosen option; choosing again replaces the
	 * earlier Input.
	 */
	Map inputs = new HashMap();
	/**
	 * Schedules by id as stored by setValue; the arrays are kept as given, not copied.
	 */
	Map additional = new HashMap();

	public Commodity(Plan plan, Commodity parent, Insurance product)
	{
		this.plan = plan;
		this.parent = parent;
		this.product = product;
		factors = new CommodityFactors(this);

		List types = product.getOptionType();
		// Each option type gets the first option in its list, so a product with a rank option
		// starts with that option's amount; every call resets the plan.
		for (int i = 0; i < types.size(); i++)
			setInput((String)types.get(i), product.getOptionList((String)types.get(i)).get(0));
	}

	public Plan getPlan()
	{
		return plan;
	}

	public Commodity getParent()
	{
		return parent;
	}

	public Insurance getProduct()
	{
		return product;
	}

	public FactorsSupport getFactors()
	{
		return factors;
	}

	/**
	 * The rider of this product code attached to this commodity, or null.
	 */
	public Commodity getRider(String code)
	{
		// The first match wins; a rider of the same product under another commodity is skipped.
		for (int i = 0; i < plan.size(); i++)
		{
			Commodity c = plan.getCommodity(i);
			if (c.parent == this && c.product.getId().equals(code))
				return c;
		}
		return null;
	}

	public double getAmount()
	{
		return amount;
	}

	public void setAmount(double amount)
	{
		this.amount = amount;
		plan.reset();
	}

	public int getQuantity()
	{
		return quantity;
	}

	public void setQuantity(int quantity)
	{
		this.quantity = quantity;
		plan.reset();
	}

	/**
	 * The product's premium formula when it has one, else the premium entered.
	 */
	public double getPremium()
	{
		// When a formula exists, the entered premium is ignored.
		if (product.getPremium() == null)
			return premium;

		BigDecimal p = Value.decimalOf(product.getPremium(), factors);
		// Rounded half up to cents, so 12.345 gives 12.35; a formula with no result gives 0.
		return p == null ? 0 : p.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public void setPremium(double premium)
	{
		this.premium = premium;
		plan.reset();
	}

	public Input getInput(String key)
	{
		return (Input)inputs.get(key);
	}

	public void setInput(String key, Option option)
	{
		inputs.put(key, new Input(key, option));
		if ("rank".equals(key))
			amount = Double.parseDouble(option.getValue());
		plan.reset();
	}

	public Input getPay()
	{
		return getInput("pay");
	}

	public void setPay(Option option)
	{
		setInput("pay", option);
	}

	public Input getInsure()
	{
		return getInput("insure");
	}

	public void setInsure(Option option)
	{
		setInput("insure", option);
	}

	public Input getRank()
	{
		return getInput("rank");
	}

	public void setRank(Option option)
	{
		setInput("rank", option);
	}

	/**
	 * A schedule of the page (years, amounts...), read by the product's formulas.
	 */
	public void setValue(String id, int[] values)
	{
		additional.put(id, values);
		plan.reset();
	}

	public Object getAdditional(String id)
	{
		return additional.get(id);
	}

	/**
	 * The product's attachment of this name through the filter of its type; null when the
	 * product has no such attachment or it is not one of a commodity.
	 */
	public Object filtrate(String name)
	{
		// When no filter exists for the attachment's type, the result is null.
		FilterCommodity filter = FilterMgr.getCommodityFilter(product.getAttachmentType(name));
		return filter == null ? null : filter.filtrate(this, name);
	}

	/**
	 * The product's rules that this commodity breaks.
	 */
	public List<Rule> check()
	{
		List list = new ArrayList();
		List rules = product.getRuleList();
		// A rule is listed when its condition evaluates true, so each condition describes the
		// breach; when nothing is broken, the list is empty.
		for (int i = 0; i < rules.size(); i++)
			if (Value.booleanOf(((Rule)rules.get(i)).getCondition(), factors))
				list.add(rules.get(i));
		return list;
	}

	/**
	 * The attachment as a list to show: its tables (Table) and texts (TableText), a coverage's
	 * paragraphs as title, texts and tables.
	 */
	public Object format(String id)
	{
		Object att = product.getAttachment(id);
		List list = new ArrayList();
		if (att instanceof List)
		{
			for (int i = 0; i < ((List)att).size(); i++)
			{
				Object o = ((List)att).get(i);
				// Table definitions are filled in from factors; texts and other items go in
				// unchanged.
				list.add(o instanceof TableDef ? TableFilter.filterTable((TableDef)o, factors) : o);
			}
		}
		else if (att instanceof Coverage)
		{
			// The coverage is read through filtrate, so the filtered coverage is shown, not the
			// raw attachment.
			Coverage cov = (Coverage)filtrate(id);
			for (int p = 0; p < cov.getParagraphCount(); p++)
			{
				CoverageParagraph para = cov.getParagraph(p);
				list.add(new TableText(para.getTitle()));
				// Table content goes in as is; any other content is a string, wrapped as
				// TableText.
				for (int i = 0; i < para.size(); i++)
					list.add(para.getType(i) == CoverageParagraph.TABLE ? para.getContent(i) : new TableText((String)para.getContent(i)));
			}
		}
		// Any other kind of attachment, or none, gives an empty list.
		return list;
	}
}
