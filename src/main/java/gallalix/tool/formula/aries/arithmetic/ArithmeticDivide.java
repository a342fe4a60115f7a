/*
 * Divides two decimal operands to a fixed scale, and throws CalculateException for any other pair.
 */
package gallalix.tool.formula.aries.arithmetic;

import java.math.BigDecimal;
import java.util.List;

import gallalix.tool.formula.CalculateException;
import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;
import gallalix.tool.formula.Value;

public class ArithmeticDivide extends Arithmetic implements Formula 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Scale of every quotient: results carry 10 decimal places rounded half up, so 1 / 3 gives
	 * 0.3333333333 and 2 / 3 gives 0.6666666667.
	 */
	int accuracy = 10;

	public ArithmeticDivide()
	{
		addSign("/");
		
		setPriority(200);
		setFuntion(false);
	}
	
	public ArithmeticDivide(List list)
	{
		setParameter(list);
	}
	
	public Object run(Factors arg)
	{
		Value v1 = Value.valueOf(getParameter(0), arg);
		Value v2 = Value.valueOf(getParameter(1), arg);
		
		if (v1.isDecimal() && v2.isDecimal())
			return v1.toDecimal().divide(v2.toDecimal(), accuracy, BigDecimal.ROUND_HALF_UP);
		else
			throw new CalculateException("除法计算要求两方都是数字类型。");
	}
}
