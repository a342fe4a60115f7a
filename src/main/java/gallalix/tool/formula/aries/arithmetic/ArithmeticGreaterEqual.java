/*
 * Tests whether the left decimal operand is at least the right one, and throws CalculateException
 * unless both are decimals.
 */
package gallalix.tool.formula.aries.arithmetic;

import java.util.List;

import gallalix.tool.formula.CalculateException;
import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;
import gallalix.tool.formula.Value;

public class ArithmeticGreaterEqual extends Arithmetic implements Formula
{
	private static final long serialVersionUID = 1L;

	public ArithmeticGreaterEqual()
	{
		addSign(">=");
		addSign("ge");
		
		setPriority(50);
		setFuntion(false);
	}
	
	public ArithmeticGreaterEqual(List list)
	{
		setParameter(list);
	}
	
	public Object run(Factors arg)
	{
		Value v1 = Value.valueOf(getParameter(0), arg);
		Value v2 = Value.valueOf(getParameter(1), arg);
		
		if (!v1.isDecimal() || !v2.isDecimal())
			throw new CalculateException("“大于”逻辑计算要求两方都是数字类型。");

		// >= 0 accepts equality regardless of scale, so 2.00 ge 2 is true while 1.9 ge 2 is false.
		return new Boolean(v1.toDecimal().compareTo(v2.toDecimal())>=0);
	}
}
