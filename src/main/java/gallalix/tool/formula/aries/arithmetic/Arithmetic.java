/*
 * Keeps each operator's signs and priority, which the tokenizer and parser read from the
 * prototype, plus the operand list of an expression node. newInstance reaches by reflection the
 * subclass's public constructor that takes a List, so every subclass needs one. If it is missing,
 * parsing fails with an IllegalStateException.
 */
package gallalix.tool.formula.aries.arithmetic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the operators. An operator made with its no-arg constructor is the prototype that
 * tells the parser its signs and priority (a higher priority binds tighter); newInstance makes
 * an expression node of the same operator over its parameters.
 */
public abstract class Arithmetic implements Serializable
{
	private static final long serialVersionUID = 1L;

	List signs = new ArrayList();
	int priority;
	boolean funtion;
	List parameter;

	public void addSign(String sign)
	{
		signs.add(sign);
	}

	public List getSigns()
	{
		return signs;
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	public int getPriority()
	{
		return priority;
	}

	public void setFuntion(boolean funtion)
	{
		this.funtion = funtion;
	}

	public boolean isFuntion()
	{
		return funtion;
	}

	public void setParameter(List parameter)
	{
		this.parameter = parameter;
	}

	public Object getParameter(int i)
	{
		// Operands come in the order FormulaUtil passes them: index 0 is the left side and index 1
		// is the right side.
		return parameter.get(i);
	}

	public Arithmetic newInstance(List params)
	{
		try
		{
			return (Arithmetic)getClass().getConstructor(new Class[]{List.class}).newInstance(new Object[]{params});
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
