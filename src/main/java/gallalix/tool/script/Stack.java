/*
 * Layers local variables over the parent factors, and get checks its own map first.
 */
package gallalix.tool.script;

import java.util.HashMap;
import java.util.Map;

import gallalix.tool.formula.Factors;

/**
 * Local variables over a parent set of factors: a name set here hides the parent's.
 */
public class Stack implements Factors
{
	Factors parent;
	Map vars = new HashMap();

	public Stack(Factors parent)
	{
		this.parent = parent;
	}

	public void set(String name, Object value)
	{
		vars.put(name, value);
	}

	public Object get(String name)
	{
		// This uses containsKey rather than a null check, so a name set to null here still hides
		// the parent's value.
		if (vars.containsKey(name))
			return vars.get(name);

		return parent == null ? null : parent.get(name);
	}
}
