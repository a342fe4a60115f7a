/*
 * Base of a chain of Factors: subclasses answer their own names in get and call super.get for the
 * rest, which asks the parent. A null parent ends the chain with null.
 */
package gallalix.project.insurance.plan;

import java.io.Serializable;

import gallalix.tool.formula.Factors;

/**
 * Factors that hand the names they don't know to a parent.
 */
public class FactorsSupport implements Factors, Serializable
{
	private static final long serialVersionUID = 1L;

	Factors parent;

	public FactorsSupport(Factors parent)
	{
		this.parent = parent;
	}

	public Object get(String name)
	{
		return parent == null ? null : parent.get(name);
	}
}
