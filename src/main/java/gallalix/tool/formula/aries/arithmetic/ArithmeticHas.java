/*
 * Tests whether a type-4 list on the left contains a type-2 value on the right; any other type
 * pair throws CalculateException.
 */
package gallalix.tool.formula.aries.arithmetic;

import java.util.List;

import gallalix.tool.formula.CalculateException;
import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;
import gallalix.tool.formula.Value;

public class ArithmeticHas extends Arithmetic implements Formula 
{
	private static final long serialVersionUID = 1L;

	public ArithmeticHas()
	{
		addSign("has");
		
		setPriority(75);
		setFuntion(false);
	}
	
	public ArithmeticHas(List list)
	{
		setParameter(list);
	}
	
	public Object run(Factors arg)
	{
		Value v1 = Value.valueOf(getParameter(0), arg);
		Value v2 = Value.valueOf(getParameter(1), arg);
		if (v1.getType()==4 && v2.getType()==2)
		{
			// A type-4 value is cast straight to List, and a null list yields false instead of
			// throwing.
			List aList = (List)v1.getValue();
			
			// indexOf matches by equals on the held objects, so any non-negative index means the
			// value is present.
			return aList==null ? new Boolean(false) : new Boolean(aList.indexOf(v2.getValue())>=0);
		}
		
		throw new CalculateException("“has”逻辑计算要求左边为list，右边为字符串。");
	}
}
