/*
 * Builds a product from its XML node in one pass over the children, dispatching on tag name into
 * fields that plans and filters later read. Option types keep the order in which they first
 * appear, and data elements become DataHub tables. Var elements become named formulas, either
 * parsed from text or made by reflection from a class given the variable name. Attachments are
 * parsed by the parser whose name matches their type, and the type is kept so Plan.filtrate can
 * pick a filter. A malformed number, class or formula ends the constructor with an exception.
 */
package gallalix.project.insurance.product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gallalix.project.finance.Corporation;
import gallalix.project.finance.Product;
import gallalix.project.insurance.product.attachment.AttachmentParser;
import gallalix.project.insurance.product.attachment.chart.ChartParser;
import gallalix.project.insurance.product.attachment.combo.ComboParser;
import gallalix.project.insurance.product.attachment.coverage.CoverageParser;
import gallalix.project.insurance.product.attachment.table.TableParser;
import gallalix.project.insurance.product.load.XmlNode;
import gallalix.project.insurance.product.rule.Rule;
import gallalix.tool.formula.Formula;
import gallalix.tool.formula.FormulaUtil;

/**
 * A life insurance product read from its XML file:
 * <pre>
 * &lt;product id= name= abbr= main="true|false">
 *   &lt;purchase input= purchase=/>      &lt;option type="pay|insure|rank" value= show=/>...
 *   &lt;rider code=/>...                  &lt;data name= keys="GENDER_CODE,AGE">rate lines&lt;/data>...
 *   &lt;var name="A,B" class="formula class taking the name"/> or &lt;var name=>formula&lt;/var>...
 *   &lt;premium>formula&lt;/premium>        &lt;rule level= desc=>formula&lt;/rule>...
 *   &lt;attachment name= type="coverage|chart|combo|table">...&lt;/attachment>...
 * &lt;/product></pre>
 */
public class Insurance implements Product
{
	/**
	 * Shared by all products; each attachment's type is compared with every parser's getName.
	 */
	static final AttachmentParser[] PARSERS = {new CoverageParser(), new ChartParser(), new ComboParser(), new TableParser()};

	InsuranceCompany company;
	String id;
	String name;
	String abbrName;
	boolean main;
	Purchase purchase;
	/**
	 * Option types in first-seen order; options maps each type to its options in file order.
	 */
	List optionType = new ArrayList();
	Map options = new HashMap();
	List riderList = new ArrayList();
	DataHub dataHub = new DataHub();
	Map vars = new HashMap();
	Formula premium;
	List rules = new ArrayList();
	Map attachments = new HashMap();
	Map attachmentTypes = new HashMap();

	public Insurance(InsuranceCompany company, XmlNode node) throws Exception
	{
		this.company = company;
		id = node.getAttribute("id");
		name = node.getAttribute("name");
		abbrName = node.getAttribute("abbr");
		// Only the exact text true marks a main product; a missing attribute or any other text
		// gives category 2.
		main = "true".equals(node.getAttribute("main"));

		List children = node.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			XmlNode n = (XmlNode)children.get(i);
			String tag = n.getName();
			if ("purchase".equals(tag))
				purchase = new Purchase(Integer.parseInt(n.getAttribute("input")), Integer.parseInt(n.getAttribute("purchase")));
			else if ("option".equals(tag))
			{
				String type = n.getAttribute("type");
				if (!optionType.contains(type))
				{
					optionType.add(type);
					options.put(type, new ArrayList());
				}
				((List)options.get(type)).add(new Option(type, n.getAttribute("value"), n.getAttribute("show")));
			}
			else if ("rider".equals(tag))
				riderList.add(n.getAttribute("code"));
			else if ("data".equals(tag))
				dataHub.addTable(n.getAttribute("name"), n.getAttribute("keys"), n.getText());
			else if ("var".equals(tag))
			{
				// One var element can define several names separated by commas; each name gets its
				// own formula object, and a repeated name replaces the earlier one.
				String[] names = n.getAttribute("name").split("\\s*,\\s*");
				for (int j = 0; j < names.length; j++)
					vars.put(names[j], n.getAttribute("class") != null ?
						Class.forName(n.getAttribute("class")).getConstructor(new Class[]{String.class}).newInstance(new Object[]{names[j]}) :
						FormulaUtil.formulaOf(n.getText().trim()));
			}
			else if ("premium".equals(tag))
				premium = FormulaUtil.formulaOf(n.getText().trim());
			else if ("rule".equals(tag))
				rules.add(new Rule(Integer.parseInt(n.getAttribute("level")), n.getAttribute("desc"), FormulaUtil.formulaOf(n.getText().trim())));
			else if ("attachment".equals(tag))
			{
				String type = n.getAttribute("type");
				// An unknown type stores no attachment, so getAttachment returns null, yet the
				// type on the next line is still recorded.
				for (int j = 0; j < PARSERS.length; j++)
					if (PARSERS[j].getName().equals(type))
						attachments.put(n.getAttribute("name"), PARSERS[j].parse(n, 1));
				attachmentTypes.put(n.getAttribute("name"), type);
			}
		}
	}

	public String getId()
	{
		return id;
	}

	public String getCode()
	{
		// The code is the id, so InsuranceCompany.getProduct matches products by id.
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getAbbrName()
	{
		return abbrName;
	}

	public int getType()
	{
		return LIFEINS;
	}

	public int getCategory()
	{
		// 1 for a main product, 2 otherwise.
		return main ? 1 : 2;
	}

	public Corporation getCorporation()
	{
		return company;
	}

	public boolean isMain()
	{
		return main;
	}

	public Purchase getPurchase()
	{
		return purchase;
	}

	public List<String> getOptionType()
	{
		return optionType;
	}

	/**
	 * An empty list for a type the product does not have.
	 */
	public List<Option> getOptionList(String type)
	{
		List list = (List)options.get(type);
		// A missing type gets a fresh list on each call, so adding to it changes nothing; a found
		// list is the stored one.
		return list == null ? new ArrayList() : list;
	}

	public List<String> getRiderList()
	{
		return riderList;
	}

	public DataHub getDataHub()
	{
		return dataHub;
	}

	/**
	 * A named formula of the product (its outputs and intermediate values), or null.
	 */
	public Formula getFormula(String name)
	{
		// CommodityFactors.get asks here before its fixed names; null when no var has this name.
		return (Formula)vars.get(name);
	}

	/**
	 * The formula of the premium, null where the premium is entered.
	 */
	public Formula getPremium()
	{
		return premium;
	}

	public List getRuleList()
	{
		return rules;
	}

	public Object getAttachment(String name)
	{
		return attachments.get(name);
	}

	public String getAttachmentType(String name)
	{
		return (String)attachmentTypes.get(name);
	}
}
