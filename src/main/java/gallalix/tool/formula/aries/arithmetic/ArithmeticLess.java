/*
 * Tests whether the left decimal operand is strictly less than the right, and throws
 * CalculateException with both values in the message unless both are decimals.
 */
package gallalix.tool.formula.aries.arithmetic;

import java.util.List;

import gallalix.tool.formula.CalculateException;
import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;
import gallalix.tool.formula.Value;

public class ArithmeticLess extends Arithmetic implements Formula 
{
	private static final long serialVersionUID = 1L;

	public ArithmeticLess()
	{
		addSign("<");
		addSign("lt");
		
		setPriority(50);
		setFuntion(false);
	}
	
	public ArithmeticLess(List list)
	{
		setParameter(list);
	}
	
	public Object run(Factors arg)
	{
		Value v1 = Value.valueOf(getParameter(0), arg);
		Value v2 = Value.valueOf(getParameter(1), arg);
		
		if (!v1.isDecimal() || !v2.isDecimal())
			throw new CalculateException("“小于”逻辑计算要求两方都是数字类型。 v1 = "+v1.getValue()+"，v2 = "+v2.getValue());

		// == -1 holds only for a strictly smaller left side, so equal values of different scale,
		// such as 3.0 and 3, give false.
		return new Boolean(v1.toDecimal().compareTo(v2.toDecimal())==-1);
	}
}
