/*
 * Holds one part of a combined benefit. The constructor fixes the year range, group, code and
 * amount, and the visible formula is set afterwards and may stay null.
 */
package gallalix.project.insurance.product.attachment.combo;

import java.io.Serializable;

import gallalix.tool.formula.Formula;

/**
 * One part of a combined benefit: over the policy years from..to, the amount the commodity of
 * product code adds to the column of its group, when visible (always unless set).
 */
public class ComboItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * from and to are formulas, so the year range is known only when they are run with the
	 * factors.
	 */
	Formula from;
	Formula to;
	String group;
	String code;
	Formula amount;
	/**
	 * Null unless setVisible was called, because the constructor never sets it.
	 */
	Formula visible;

	public ComboItem(Formula from, Formula to, String group, String code, Formula amount)
	{
		this.from = from;
		this.to = to;
		this.group = group;
		this.code = code;
		this.amount = amount;
	}

	public void setVisible(Formula visible)
	{
		this.visible = visible;
	}

	public Formula getVisible()
	{
		return visible;
	}

	public Formula getFrom()
	{
		return from;
	}

	public Formula getTo()
	{
		return to;
	}

	public String getGroup()
	{
		return group;
	}

	public String getCode()
	{
		return code;
	}

	public Formula getAmount()
	{
		return amount;
	}
}
