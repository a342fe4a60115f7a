/*
 * Unchecked error for formulas that cannot be parsed or evaluated.
 */
package gallalix.tool.formula;

public class CalculateException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public CalculateException(String message)
	{
		super(message);
	}
}
