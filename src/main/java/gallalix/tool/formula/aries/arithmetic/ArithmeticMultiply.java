/*
 * Multiplies two decimal operands exactly, and throws CalculateException for any other pair.
 */
package gallalix.tool.formula.aries.arithmetic;

import java.util.List;

import gallalix.tool.formula.CalculateException;
import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;
import gallalix.tool.formula.Value;

public class ArithmeticMultiply extends Arithmetic implements Formula 
{
	private static final long serialVersionUID = 1L;

	public ArithmeticMultiply()
	{
		addSign("*");
		
		// Priority 200 is shared with / and %, against 100 for +.
		setPriority(200);
		setFuntion(false);
	}
	
	public ArithmeticMultiply(List list)
	{
		setParameter(list);
	}
	
	public Object run(Factors arg)
	{
		Value v1 = Value.valueOf(getParameter(0), arg);
		Value v2 = Value.valueOf(getParameter(1), arg);
		
		if (v1.isDecimal() && v2.isDecimal())
			return v1.toDecimal().multiply(v2.toDecimal());
		else
			throw new CalculateException("乘法计算要求两方都是数字类型。");
	}
}
