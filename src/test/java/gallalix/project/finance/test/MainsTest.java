/*
 * Runs the main methods of Test1 and TestYglife with the product folder as their only argument,
 * captures what they print as UTF-8, and checks the output for fixed lines.
 */
package gallalix.project.finance.test;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import gallalix.support.ProductData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Test1 and TestYglife run on the shipped product data, as the README runs them. */
@RunWith(RobolectricTestRunner.class)
public class MainsTest {
	/**
	 * System.out is swapped for the capture and restored in finally, even when main throws.
	 */
	private static String run(Class<?> main) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			// main is static, so the target is null; the array is cast to Object so it is passed
			// as the one argument instead of being spread as varargs.
			main.getMethod("main", String[].class).invoke(null, (Object) new String[] {ProductData.dir()});
		} finally {
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void test1ListsProductsAndPrintsTheTable() throws Exception {
		String out = run(Test1.class);
		assertTrue(out, out.contains("0048, 万能型终身寿险\n0049, 附加重大疾病保险\n"));
		assertTrue(out, out.contains("万能型终身寿险 = 0.0\n保单年度, 年龄, 保险费, null,"));
		// At least one table row begins with policy year 1.
		assertTrue(out, out.contains("\n1, "));
	}

	@Test
	public void testYglifeComputesPremiumsAndPrintsHtml() throws Exception {
		String out = run(TestYglife.class);
		assertTrue(out, out.contains("<0065>附加住院津贴医疗保险（按份）\n"));
		assertTrue(out, out.contains("产品：万能型终身寿险\n保额/档次/份数：120000.0\n保费：6000.0\n<table border=1>\n"
				+ "<tr><td rowspan='2' colspan='1'>保单年度</td>"));
		assertTrue(out, out.contains("<tr><td>1</td>"));
		// the rider's premium is its first-year charge, from the critical illness rates
		assertTrue(out, out.matches("(?s).*产品：附加重大疾病保险\n保额/档次/份数：100000.0\n保费：[1-9]\\d*\\.\\d+\n.*"));
	}
}
