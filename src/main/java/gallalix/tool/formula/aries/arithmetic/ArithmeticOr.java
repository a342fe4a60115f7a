/*
 * Evaluates a logical or over two type-7 operands, returning a Boolean and throwing
 * CalculateException for any other pair.
 */
package gallalix.tool.formula.aries.arithmetic;

import java.util.List;

import gallalix.tool.formula.CalculateException;
import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;
import gallalix.tool.formula.Value;

public class ArithmeticOr extends Arithmetic implements Formula 
{
	private static final long serialVersionUID = 1L;

	public ArithmeticOr()
	{
		addSign("||");
		addSign("or");
		
		setPriority(10);
		setFuntion(false);
	}
	
	public ArithmeticOr(List list)
	{
		setParameter(list);
	}

	public Object run(Factors arg)
	{
		Value v1 = Value.valueOf(getParameter(0), arg);
		// Both sides are evaluated before the type check, unlike and, so a true left side does not
		// skip the right side, and a non-type-7 right side still throws.
		Value v2 = Value.valueOf(getParameter(1), arg);

		if (v1.isType(7) && v2.isType(7))
			return new Boolean(v1.booleanValue() || v2.booleanValue());

		throw new CalculateException("“or”逻辑计算要求两方都是boolean类型。");
	}
}
