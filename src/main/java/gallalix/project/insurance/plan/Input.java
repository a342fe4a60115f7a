/*
 * Pairs an input type with the product Option chosen for it. Value and description are read
 * straight from the option, so the option must not be null.
 */
package gallalix.project.insurance.plan;

import java.io.Serializable;

import gallalix.project.insurance.product.Option;

/**
 * The option chosen for one input of a commodity (pay, insure, rank).
 */
public class Input implements Serializable
{
	private static final long serialVersionUID = 1L;

	String type;
	Option option;

	public Input(String type, Option option)
	{
		this.type = type;
		this.option = option;
	}

	public String getType()
	{
		return type;
	}

	public Option getOption()
	{
		return option;
	}

	public String getValue()
	{
		return option.getValue();
	}

	public String getDesc()
	{
		return option.getShow();
	}

	/**
	 * The years of payment of a pay input, 0 when none is chosen.
	 */
	public static int periodOf(Input pay)
	{
		// The option value must be an integer string, e.g. "20" gives 20; any other text makes
		// Integer.parseInt throw NumberFormatException.
		return pay == null ? 0 : Integer.parseInt(pay.getValue());
	}
}
