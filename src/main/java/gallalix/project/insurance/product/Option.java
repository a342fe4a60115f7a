/*
 * One choice for a product input, read from an option element. type groups it, value is what
 * Input.periodOf and other readers use, and show is the text displayed.
 */
package gallalix.project.insurance.product;

import java.io.Serializable;

/**
 * One choice of a product input: a pay period, an insured period or a rank (with its amount).
 */
public class Option implements Serializable
{
	private static final long serialVersionUID = 1L;

	String type;
	String value;
	String show;

	public Option(String type, String value, String show)
	{
		this.type = type;
		this.value = value;
		this.show = show;
	}

	public String getType()
	{
		return type;
	}

	public String getValue()
	{
		return value;
	}

	public String getShow()
	{
		return show;
	}
}
