/*
 * Tests whether the left operand's value is in a type-4 list on the right, and throws
 * CalculateException when the right side is not type 4.
 */
package gallalix.tool.formula.aries.arithmetic;

import java.util.List;

import gallalix.tool.formula.CalculateException;
import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;
import gallalix.tool.formula.Value;

public class ArithmeticIn extends Arithmetic implements Formula
{
	private static final long serialVersionUID = 1L;

	public ArithmeticIn()
	{
		addSign("in");
		
		setPriority(50);
		setFuntion(false);
	}
	
	public ArithmeticIn(List list)
	{
		setParameter(list);
	}
	
	public Object run(Factors arg)
	{
		Value v1 = Value.valueOf(getParameter(0), arg);
		Value v2 = Value.valueOf(getParameter(1), arg);
		
		// Unlike has, the left value may be of any type, including null, and is matched with
		// equals through indexOf.
		if (v2.getType() == 4)
			return new Boolean(((List)v2.getValue()).indexOf(v1.getValue()) >= 0);
		
		throw new CalculateException("in运算要求右侧为List类型。");
	}
}
