/*
 * Tests two operands for inequality with the same branches as the equality check, each negated.
 * Nulls, decimals, type-7 values and type-2 values each get a typed comparison, and other pairs
 * fall back to reference identity.
 */
package gallalix.tool.formula.aries.arithmetic;

import java.util.List;

import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;
import gallalix.tool.formula.Value;

public class ArithmeticInequality extends Arithmetic implements Formula 
{
	private static final long serialVersionUID = 1L;

	public ArithmeticInequality()
	{
		addSign("<>");
		addSign("!=");
		
		setPriority(50);
		setFuntion(false);
	}
	
	public ArithmeticInequality(List list)
	{
		setParameter(list);
	}
	
	public Object run(Factors arg)
	{
		Value v1 = Value.valueOf(getParameter(0), arg);
		Value v2 = Value.valueOf(getParameter(1), arg);
		
		// The result is true only when exactly one side is null; two nulls give false.
		if (v1.getValue() == null || v2.getValue() == null)
			return new Boolean(v1.getValue() != v2.getValue());
		
		// Scale is ignored, so 1.0 != 1.00 is false.
		if (v1.isDecimal() && v2.isDecimal())
			return new Boolean(v1.toDecimal().compareTo(v2.toDecimal())!=0);
		else if (v1.isType(7) && v2.isType(7))
			return new Boolean(v1.booleanValue() != v2.booleanValue());
		else if (v1.getType() == 2 && v2.getType() == 2)
			return new Boolean(!v1.toString().equals(v2.toString()));
		else if (v1.getValue() == v2.getValue())
			return new Boolean(false);
		else
			return new Boolean(true);
	}
}
