/*
 * Supplies formula variables by name, and Variable nodes and Stack read through it.
 */
package gallalix.tool.formula;

/**
 * The variables a formula reads, by name.
 */
public interface Factors
{
	Object get(String name);
}
