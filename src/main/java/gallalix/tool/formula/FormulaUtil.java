/*
 * Compiles formula text into a tree of Formula nodes in two passes. The Parser constructor splits
 * the text into tokens, then parse climbs operator priorities, asking primary for each operand,
 * and each operator prototype builds its own node. Literals stay plain objects inside operator and
 * list nodes, and Value.valueOf later runs or unwraps each operand.
 */
package gallalix.tool.formula;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import gallalix.tool.formula.aries.arithmetic.*;

/**
 * The "aries" formula parser: numbers, 'strings' or "strings", true/false/null, variables (read
 * from the Factors), [a, b] lists, NAME[i] indexes into arrays and lists, parentheses, and the
 * binary operators below, bound by their priorities.
 */
public class FormulaUtil
{
	static final Arithmetic[] OPERATORS = {new ArithmeticOr(), new ArithmeticAnd(), new ArithmeticEqual(),
		new ArithmeticInequality(), new ArithmeticGreater(), new ArithmeticGreaterEqual(), new ArithmeticLess(),
		new ArithmeticLessEqual(), new ArithmeticIn(), new ArithmeticHas(), new ArithmeticAdd(),
		new ArithmeticMultiply(), new ArithmeticDivide(), new ArithmeticMod()};

	/**
	 * Gives null for null text.
	 */
	public static Formula formulaOf(String expr)
	{
		if (expr == null)
			return null;

		Parser p = new Parser(expr);
		Object f = p.parse(0);
		// Tokens that are left over mean the text held more than one expression. For example, "a
		// b" stops after a and leaves b.
		if (p.pos < p.tokens.size())
			throw new CalculateException("公式无法解析：" + expr);

		// A bare literal such as 30 parses to a BigDecimal, not a Formula, so it is wrapped to
		// give callers a Formula every time.
		return f instanceof Formula ? (Formula)f : new Constant(f);
	}

	static class Parser
	{
		/**
		 * Each token is one of four things: an Object[] holding a literal, a String name, a
		 * Character for a bracket or comma, or an operator prototype. The Object[] wrapper keeps
		 * null and string literals apart from names.
		 */
		List tokens = new ArrayList();
		int pos;

		Parser(String s)
		{
			int i = 0;
			while (i < s.length())
			{
				char c = s.charAt(i);
				if (Character.isWhitespace(c))
					i++;
				else if (Character.isDigit(c))
				{
					int j = i;
					// Digits and dots are taken together, so 2.50 becomes the BigDecimal 2.50, and
					// a number has to start with a digit.
					while (j < s.length() && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.'))
						j++;
					tokens.add(new Object[]{new BigDecimal(s.substring(i, j))});
					i = j;
				}
				else if (c == '\'' || c == '"')
				{
					// There are no escapes: the string ends at the next quote of the same kind, so
					// the other kind of quote may stand inside it.
					int j = s.indexOf(c, i + 1);
					if (j < 0)
						throw new CalculateException("字符串没有结束：" + s);
					tokens.add(new Object[]{s.substring(i + 1, j)});
					i = j + 1;
				}
				else if (Character.isLetter(c) || c == '_')
				{
					int j = i;
					while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_'))
						j++;
					String word = s.substring(i, j);
					Arithmetic op = operatorOf(word);
					tokens.add(op != null ? (Object)op : "true".equals(word) ? new Object[]{Boolean.TRUE} :
						"false".equals(word) ? new Object[]{Boolean.FALSE} : "null".equals(word) ? new Object[]{null} : word);
					i = j;
				}
				else if ("()[],".indexOf(c) >= 0)
				{
					tokens.add(new Character(c));
					i++;
				}
				else
				{
					// the longest sign that stands here
					Arithmetic op = null;
					int len = 0;
					for (int k = 0; k < OPERATORS.length; k++)
						for (int n = 0; n < OPERATORS[k].getSigns().size(); n++)
						{
							String sign = (String)OPERATORS[k].getSigns().get(n);
							// Signs that begin with a letter are skipped here because words are
							// matched whole above. The strict > means the first prototype wins
							// when two signs have the same length.
							if (sign.length() > len && !Character.isLetter(sign.charAt(0)) && s.startsWith(sign, i))
							{
								op = OPERATORS[k];
								len = sign.length();
							}
						}
					if (op == null)
						throw new CalculateException("公式中有无法识别的字符：" + s);
					tokens.add(op);
					i += len;
				}
			}
		}

		static Arithmetic operatorOf(String word)
		{
			for (int k = 0; k < OPERATORS.length; k++)
				if (OPERATORS[k].getSigns().contains(word))
					return OPERATORS[k];
			return null;
		}

		Object peek()
		{
			return pos < tokens.size() ? tokens.get(pos) : null;
		}

		void expect(char c)
		{
			if (!new Character(c).equals(peek()))
				throw new CalculateException("公式缺少“" + c + "”");
			pos++;
		}

		Object parse(int minPriority)
		{
			Object left = primary();
			// An operator is taken only if its priority reaches minPriority, and its right side is
			// parsed with priority+1. So equal priorities group to the left, and a+b+c becomes
			// add(add(a,b),c). An operator of higher priority after b is pulled into the right
			// side first.
			while (peek() instanceof Arithmetic && ((Arithmetic)peek()).getPriority() >= minPriority)
			{
				Arithmetic op = (Arithmetic)tokens.get(pos++);
				Object right = parse(op.getPriority() + 1);
				List params = new ArrayList();
				params.add(left);
				params.add(right);
				left = op.newInstance(params);
			}
			return left;
		}

		Object primary()
		{
			Object t = tokens.get(pos++);
			Object result;
			if (t instanceof Object[])
				result = ((Object[])t)[0];
			else if (t instanceof String)
				result = new Variable((String)t);
			else if (new Character('(').equals(t))
			{
				result = parse(0);
				expect(')');
			}
			else if (new Character('[').equals(t))
			{
				List items = new ArrayList();
				while (!new Character(']').equals(peek()))
				{
					items.add(parse(0));
					if (new Character(',').equals(peek()))
						pos++;
					else
						break;
				}
				expect(']');
				result = new ListOf(items);
			}
			else
				throw new CalculateException("公式在“" + t + "”处无法解析");

			// Index suffixes apply to any operand. For example, t[1][2] gives Index(Index(t,1),2),
			// and [1,2][0] indexes the literal list.
			while (new Character('[').equals(peek()))
			{
				pos++;
				result = new Index(result, parse(0));
				expect(']');
			}
			return result;
		}
	}

	static class Constant implements Formula
	{
		private static final long serialVersionUID = 1L;
		Object value;

		Constant(Object value)
		{
			this.value = value;
		}

		public Object run(Factors factors)
		{
			return value;
		}
	}

	static class Variable implements Formula
	{
		private static final long serialVersionUID = 1L;
		String name;

		Variable(String name)
		{
			this.name = name;
		}

		public Object run(Factors factors)
		{
			return factors == null ? null : factors.get(name);
		}
	}

	static class ListOf implements Formula
	{
		private static final long serialVersionUID = 1L;
		List items;

		ListOf(List items)
		{
			this.items = items;
		}

		public Object run(Factors factors)
		{
			List list = new ArrayList();
			for (int i = 0; i < items.size(); i++)
				list.add(Value.valueOf(items.get(i), factors).getValue());
			return list;
		}
	}

	/**
	 * An element of an array (of any type, double[][] rows included) or of a list.
	 */
	static class Index implements Formula
	{
		private static final long serialVersionUID = 1L;
		Object base;
		Object index;

		Index(Object base, Object index)
		{
			this.base = base;
			this.index = index;
		}

		public Object run(Factors factors)
		{
			Object array = Value.valueOf(base, factors).getValue();
			// intValue truncates, so an index of 1.7 reads element 1. An index that is not a
			// number throws through toDecimal.
			int i = Value.valueOf(index, factors).toDecimal().intValue();
			if (array instanceof List)
				return ((List)array).get(i);
			if (array == null || !array.getClass().isArray())
				throw new CalculateException("下标运算要求数组或List：" + array);
			// Array.get boxes primitive elements, so a double[] element comes back as a Double,
			// which Value then turns into a BigDecimal.
			return Array.get(array, i);
		}
	}
}
