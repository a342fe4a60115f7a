/*
 * Loads insurance companies from the directory in the first argument, lists the products of one
 * company, prices product 0048 for a test customer at quantity 500, and prints that commodity's
 * tables as comma-separated rows, title rows first.
 */
package gallalix.project.finance.test;

import java.util.List;
import java.util.Map;

import gallalix.project.finance.Product;
import gallalix.project.insurance.plan.Commodity;
import gallalix.project.insurance.plan.Plan;
import gallalix.project.insurance.plan.filter.table.Table;
import gallalix.project.insurance.product.Insurance;
import gallalix.project.insurance.product.InsuranceCompany;
import gallalix.project.insurance.product.InsuranceMgr;

public class Test1
{
	/**
	 * Reading TestCustomer.N runs TestCustomer's static initializer while this one is unfinished,
	 * so when Test1 loads first, TestCustomer.M and K copy zeros, and K here becomes 5.
	 */
	public static int K = TestCustomer.N;
	public static int M = 1;
	
	public static void main(String[] args) throws Exception
	{
	    InsuranceMgr mm = new InsuranceMgr();
	    // Throws ArrayIndexOutOfBoundsException when no argument is given.
	    mm.setLoader(args[0], "insurance.xml");
        Map coms = mm.load();
	    InsuranceCompany com = (InsuranceCompany)coms.get("yg-life");
		List list = com.getProductList();
		for (int i = 0; i < list.size(); i++)
		{
		    Product pro = (Product)list.get(i);
	        System.out.println(pro.getId() + ", " + pro.getName());
		}

        TestCustomer c = new TestCustomer();
        Plan plan = new Plan(c, c);
        Commodity pro1 = plan.newCommodity((Insurance)com.getProduct("0048"));

        pro1.setQuantity(500);

        System.out.println(pro1.getProduct().getName() + " = " + pro1.getPremium());

		printTable(pro1);
	}

	private static void printTable(Commodity c)
	{
		if (c == null)
			return;

		List list = (List)c.filtrate("table");
		// filtrate may yield null, which the loop condition treats as no tables.
		for (int i = 0; list != null && i < list.size(); i++)
		{
			Table table = (Table)list.get(i);

			int maxcol = table.getMaxCol();
			for (int r = 0; r < table.getTitleHeight(); r++)
			{
				for (int s = 0; s < maxcol; s++)
				{
					System.out.print(table.getTitleBlank(r, s).getText());
					System.out.print(", ");
				}

				System.out.println();
			}

			for (int r = 0; r < table.getMaxRow(); r++)
			{
				for (int s = 0; s < maxcol; s++)
				{
					System.out.print(table.getBlank(r, s).getText());
					System.out.print(", ");
				}

				System.out.println();
			}

			System.out.println();
		}
	}
}
