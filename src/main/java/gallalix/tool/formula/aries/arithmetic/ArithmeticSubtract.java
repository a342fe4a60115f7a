package gallalix.tool.formula.aries.arithmetic;

import java.util.List;

import gallalix.tool.formula.CalculateException;
import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;
import gallalix.tool.formula.Value;

/**
 * Binary "-" operator on two decimals.
 */
public class ArithmeticSubtract extends Arithmetic implements Formula
{
	private static final long serialVersionUID = 1L;

	public ArithmeticSubtract()
	{
		addSign("-");

		setPriority(100);
		setFuntion(false);
	}

	public ArithmeticSubtract(List list)
	{
		setParameter(list);
	}

	public Object run(Factors arg)
	{
		Value v1 = Value.valueOf(getParameter(0), arg);
		Value v2 = Value.valueOf(getParameter(1), arg);

		if (v1.isDecimal() && v2.isDecimal())
			return v1.toDecimal().subtract(v2.toDecimal());
		else
			throw new CalculateException("减法计算要求两方都是数字类型。");
	}
}
