/*
 * Tests whether the left decimal operand is strictly greater than the right, and throws
 * CalculateException unless both are decimals.
 */
package gallalix.tool.formula.aries.arithmetic;

import java.util.List;

import gallalix.tool.formula.CalculateException;
import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;
import gallalix.tool.formula.Value;

public class ArithmeticGreater extends Arithmetic implements Formula 
{
	private static final long serialVersionUID = 1L;

	public ArithmeticGreater()
	{
		addSign(">");
		addSign("gt");
		
		setPriority(50);
		setFuntion(false);
	}
	
	public ArithmeticGreater(List list)
	{
		setParameter(list);
	}
	
	public Object run(Factors arg)
	{
		Value v1 = Value.valueOf(getParameter(0), arg);
		Value v2 = Value.valueOf(getParameter(1), arg);
		
		if (!v1.isDecimal() || !v2.isDecimal())
			throw new CalculateException("“大于”逻辑计算要求两方都是数字类型。");

		// BigDecimal.compareTo yields -1, 0 or 1, so == 1 holds only for a strictly larger left
		// side; scale is ignored, so 2.0 > 2 is false.
		return new Boolean(v1.toDecimal().compareTo(v2.toDecimal())==1);
	}
}
