/*
 * Evaluated by calling run with the variables, and FormulaUtil builds trees of these.
 */
package gallalix.tool.formula;

import java.io.Serializable;

/**
 * An expression that gives a value for a set of variables.
 */
public interface Formula extends Serializable
{
	Object run(Factors factors);
}
