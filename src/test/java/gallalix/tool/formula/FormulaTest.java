/*
 * Evaluates formulas through FormulaUtil with fixed variables, checks their printed values and
 * that mixing wrong types throws CalculateException.
 */
package gallalix.tool.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The aries operators through the parser, with their priorities. */
@RunWith(RobolectricTestRunner.class)
public class FormulaTest {
	/**
	 * Every formula sees AGE 30, a list of two riders and a 2x2 array; any other name gives null.
	 */
	private static String eval(String expr) {
		final Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("AGE", Integer.valueOf(30));
		vars.put("RIDERS", Arrays.asList("0049", "0050"));
		vars.put("V", new double[][] {{1.5, 2}, {3, 4}});
		return new Value(FormulaUtil.formulaOf(expr).run(new Factors() {
			public Object get(String name) {
				return vars.get(name);
			}
		})).toString();
	}

	@Test
	public void operatorsEvaluateByPriority() {
		assertEquals("7", eval("1 + 2 * 3"));
		assertEquals("9", eval("(1 + 2) * 3"));
		assertEquals("2.5", eval("10 / 4"));
		// Division keeps ten decimals.
		assertEquals("0.3333333333", eval("1 / 3"));
		assertEquals("3", eval("1 + 10 % 4"));
		// V[1][0] is 3 and V[0][0] is 1.5, so the sum is 4.5.
		assertEquals("4.5", eval("V[1][0] + V[0][0]"));
		// A string plus a number joins them as text.
		assertEquals("a1", eval("'a' + 1"));
		assertEquals("true", eval("AGE >= 18 and AGE < 60"));
		assertEquals("false", eval("AGE > 30 || AGE <= 29"));
		assertEquals("true", eval("AGE = 30 && 'x' != 'y'"));
		assertEquals("false", eval("(AGE > 1) != (AGE > 2)"));
		assertEquals("true", eval("AGE in [20, 30] and RIDERS has '0049'"));
		assertEquals("false", eval("RIDERS has '0063'"));
		// and/or share one priority, so they bind left to right
		assertEquals("false", eval("1 = 1 or 1 = 2 and 1 = 2"));
		assertEquals("true", eval("1 + 1 = 2 and 3 * 2 > 5"));
	}

	@Test
	public void wrongTypesThrow() {
		// Each expression must throw CalculateException; a normal return fails with the expression
		// as its message.
		for (String expr : new String[] {"AGE > 'a'", "1 and true", "[1] has 2", "AGE in 3"}) {
			try {
				eval(expr);
				fail(expr);
			} catch (CalculateException expected) {
			}
		}
	}
}
