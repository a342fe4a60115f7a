/*
 * Evaluates a binary + whose result type follows its operands. Two decimals give a BigDecimal sum,
 * and a mix of decimals and type-2 values gives string concatenation. Type-7 values count as 1 or
 * 0 when added to decimals. Any other pair is concatenated as strings, unless either side holds
 * null, which throws CalculateException.
 */
package gallalix.tool.formula.aries.arithmetic;

import java.math.BigDecimal;
import java.util.List;

import gallalix.tool.formula.CalculateException;
import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;
import gallalix.tool.formula.Value;

public class ArithmeticAdd extends Arithmetic implements Formula 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Registers + as this operator's sign and sets its priority; the List constructor only stores
	 * the operands and sets no sign or priority.
	 */
	public ArithmeticAdd()
	{
		addSign("+");
		
		setPriority(100);
		setFuntion(false);
	}
	
	public ArithmeticAdd(List list)
	{
		setParameter(list);
	}

	public Object run(Factors arg)
	{
		Value v1 = Value.valueOf(getParameter(0), arg);
		Value v2 = Value.valueOf(getParameter(1), arg);
		
		if (v1.isDecimal() && v2.isDecimal())
			return v1.toDecimal().add(v2.toDecimal());
		else if ((v1.isDecimal() || v1.isType(2)) && (v2.isDecimal() || v2.isType(2)))
		{
			String s1 = v1.isDecimal() ? v1.toDecimal().toString() : v1.toString();
			String s2 = v2.isDecimal() ? v2.toDecimal().toString() : v2.toString();
			
			return s1 + s2;
		}
		else if ((v1.isType(7) || v1.isDecimal()) && (v2.isType(7) || v2.isDecimal()))
			return (v1.isType(7) ? new BigDecimal(v1.booleanValue()?1:0) : v1.toDecimal()).add(v2.isType(7) ? new BigDecimal(v2.booleanValue()?1:0) : v2.toDecimal());

		// Everything reaching this point is neither a numeric sum nor a type-2 join; only null
		// values are rejected.
		if (v1.getValue() == null || v2.getValue() == null)
			throw new CalculateException("加法计算要求两方都不能为空。v1 - "+v1.getValue()+"，v2 - "+v2.getValue());
		
		String s1 = v1.isDecimal() ? v1.toDecimal().toString() : v1.getValue().toString();
		String s2 = v2.isDecimal() ? v2.toDecimal().toString() : v2.getValue().toString();
		
		return s1 + s2;
	}
}
