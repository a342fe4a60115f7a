/*
 * Scratch main printing the results of reflection, empty-array, wildcard-to-regex and File path
 * checks.
 */
package gallalix.project.finance.test;

import java.io.File;
import java.lang.reflect.Array;

public class Test
{
	public static void main(String[] ars) throws Exception
	{
		int[] ss = new int[]{5,3};
		
		// A 5-by-3 int array is an Object[] because its elements are int[] objects, so this prints
		// true.
		int[][] tt = (int[][])Array.newInstance(int.class, ss);
		System.out.println(tt instanceof Object[]);
		

		// An empty array is not null; its length is 0.
		Object[] ooo = new Object[]{};
		System.out.println(ooo == null);
		System.out.println(ooo.length);

		
		String ppp = "09?001?";
		// Wildcards become regex: '09?001?' turns into '^09.?001.?$', which matches '0900012'.
		ppp = ppp.replaceAll("[*]", ".*");
		ppp = ppp.replaceAll("[?]", ".?");
		ppp = new StringBuffer("^").append(ppp).append("$").toString();

		System.out.println(ppp);
		System.out.println("0900012".matches(ppp));
		
		
		System.out.println(new TestCustomer());

		
		File ff = new File("C:/Users/developer/Desktop/product/test/finance2.xml");
		System.out.println(ff.getAbsolutePath());
		System.out.println(ff.getCanonicalPath());
		System.out.println(ff.getName());
		System.out.println(ff.getParent());
		System.out.println(ff.getPath());
		System.out.println(ff.getParentFile());
	}
}
