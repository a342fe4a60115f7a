/*
 * Computes the remainder of two decimal operands as an Integer, and throws CalculateException
 * unless both are decimals.
 */
package gallalix.tool.formula.aries.arithmetic;

import java.util.List;

import gallalix.tool.formula.CalculateException;
import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;
import gallalix.tool.formula.Value;

public class ArithmeticMod extends Arithmetic implements Formula 
{
	private static final long serialVersionUID = 1L;

	public ArithmeticMod()
	{
		addSign("%");
		
		setPriority(200);
		setFuntion(false);
	}
	
	public ArithmeticMod(List list)
	{
		setParameter(list);
	}
	
	public Object run(Factors arg)
	{
		Value v1 = Value.valueOf(getParameter(0), arg);
		Value v2 = Value.valueOf(getParameter(1), arg);
		
		if (v1.isDecimal() && v2.isDecimal())
			return new Integer(v1.toDecimal().intValue()%v2.toDecimal().intValue());
		else
			throw new CalculateException("取余计算要求两方都是数字类型。");
	}
}
