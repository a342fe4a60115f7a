/*
 * Filter exception carrying a name, which is passed to the parent constructor.
 */
package gallalix.project.insurance.plan.filter;

public class FilterNotFoundException extends FilterException
{
	private static final long serialVersionUID = 1L;

	public FilterNotFoundException(String name)
	{
		super(name);
	}
}
