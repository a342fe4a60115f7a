/*
 * Unchecked exception the filters throw; they wrap any RuntimeException from their work in it and
 * keep it as the cause.
 */
package gallalix.project.insurance.plan.filter;

public class FilterException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public FilterException(String message)
	{
		super(message);
	}

	public FilterException(Throwable cause)
	{
		super(cause);
	}
}
