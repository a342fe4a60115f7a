/*
 * Carries a rule's level, description and condition formula, all fixed by the constructor. Whether
 * the rule is broken is decided only when the condition is run against a commodity's factors.
 */
package gallalix.project.insurance.product.rule;

import java.io.Serializable;

import gallalix.tool.formula.Formula;

/**
 * A product rule, broken when its condition holds for a commodity.
 */
public class Rule implements Serializable
{
	private static final long serialVersionUID = 1L;

	int level;
	String desc;
	Formula condition;

	public Rule(int level, String desc, Formula condition)
	{
		this.level = level;
		this.desc = desc;
		this.condition = condition;
	}

	public int getLevel()
	{
		return level;
	}

	public String getDesc()
	{
		return desc;
	}

	public Formula getCondition()
	{
		return condition;
	}
}
