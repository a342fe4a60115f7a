/*
 * Evaluates a logical and over two type-7 operands, returning a Boolean and throwing
 * CalculateException for any other pair.
 */
package gallalix.tool.formula.aries.arithmetic;

import java.util.List;

import gallalix.tool.formula.CalculateException;
import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;
import gallalix.tool.formula.Value;

public class ArithmeticAnd extends Arithmetic implements Formula 
{
	private static final long serialVersionUID = 1L;

	public ArithmeticAnd()
	{
		addSign("&&");
		addSign("and");
		
		setPriority(10);
		setFuntion(false);
	}
	
	public ArithmeticAnd(List list)
	{
		setParameter(list);
	}

	public Object run(Factors arg)
	{
		Value v1 = Value.valueOf(getParameter(0), arg);
		// A type-7 false on the left returns false before the right parameter is evaluated, so a
		// right side that would fail is never reached.
		if (v1.isType(7) && !v1.booleanValue())
			return new Boolean(false);

		Value v2 = Value.valueOf(getParameter(1), arg);

		// A true left side with a non-type-7 right side, or any non-type-7 left side, falls
		// through to the exception.
		if (v1.isType(7) && v2.isType(7))
			return new Boolean(v1.booleanValue() && v2.booleanValue());

		throw new CalculateException("“and”逻辑计算要求两方都是boolean类型。");
	}
}
