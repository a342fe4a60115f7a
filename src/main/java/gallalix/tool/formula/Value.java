/*
 * Wraps an evaluated operand with a type code so operators and callers can test and convert it.
 * The constructor turns every Number that is not a BigDecimal into one first, and the static
 * helpers run a Formula and convert its result in one step.
 */
package gallalix.tool.formula;

import java.math.BigDecimal;
import java.util.List;

/**
 * A formula operand with its type: 0 null, 1 decimal, 2 string, 4 list, 7 boolean, 9 any other
 * object. Whole and finite numbers are held as BigDecimal, so 30 from a variable equals 30 in the
 * text of a formula.
 */
public class Value
{
	Object value;
	int type;

	public Value(Object obj)
	{
		// Integers go through longValue, and finite doubles and floats go through
		// BigDecimal.valueOf(double), which uses the double's shortest decimal form. So 0.1 stays
		// 0.1, but a float 0.1 first widens to 0.10000000149011612. NaN and infinities stay Double
		// and get type 9.
		if (obj instanceof Number && !(obj instanceof BigDecimal))
		{
			double d = ((Number)obj).doubleValue();
			if (obj instanceof Double || obj instanceof Float)
				obj = Double.isNaN(d) || Double.isInfinite(d) ? obj : BigDecimal.valueOf(d);
			else
				obj = BigDecimal.valueOf(((Number)obj).longValue());
		}

		value = obj;
		type = obj == null ? 0 : obj instanceof BigDecimal ? 1 : obj instanceof String ? 2 :
			obj instanceof List ? 4 : obj instanceof Boolean ? 7 : 9;
	}

	/**
	 * Runs a formula operand with the factors, or wraps a literal one as it is.
	 */
	public static Value valueOf(Object param, Factors factors)
	{
		return new Value(param instanceof Formula ? ((Formula)param).run(factors) : param);
	}

	public static boolean booleanOf(Formula f, Factors factors)
	{
		return valueOf(f, factors).booleanValue();
	}

	public static int intOf(Formula f, Factors factors)
	{
		// A null formula or a result that is not a number throws CalculateException here, with no
		// default.
		return valueOf(f, factors).toDecimal().intValue();
	}

	/**
	 * Gives dflt when there is no formula or it gives no number.
	 */
	public static int intOf(Formula f, Factors factors, int dflt)
	{
		Value v = f == null ? null : valueOf(f, factors);
		// intValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
		return v != null && v.isDecimal() ? v.toDecimal().intValue() : dflt;
	}

	public static BigDecimal decimalOf(Formula f, Factors factors)
	{
		Value v = f == null ? null : valueOf(f, factors);
		return v != null && v.isDecimal() ? v.toDecimal() : null;
	}

	public boolean isDecimal()
	{
		return type == 1;
	}

	public BigDecimal toDecimal()
	{
		if (type == 1)
			return (BigDecimal)value;
		throw new CalculateException("不是数字：" + value);
	}

	public boolean isType(int t)
	{
		return type == t;
	}

	public int getType()
	{
		return type;
	}

	/**
	 * A number counts as true when it is not zero, as the 0/1 flags of the product formulas do.
	 */
	public boolean booleanValue()
	{
		if (type == 7)
			return ((Boolean)value).booleanValue();
		if (type == 1)
			return ((BigDecimal)value).signum() != 0;

		throw new CalculateException("不是boolean类型：" + value);
	}

	public Object getValue()
	{
		return value;
	}

	public String toString()
	{
		if (type == 1)
			return ((BigDecimal)value).stripTrailingZeros().toPlainString();

		return value == null ? null : value.toString();
	}
}
