/*
 * Loads insurance companies, lists one company's products, builds a plan with products 0048 and
 * 0049 for a customer born 1990-01-01, sets the first product's pay and insure options and a size
 * chosen by its input mode, then prints each commodity's name, size, premium and HTML tables.
 */
package gallalix.project.finance.test;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import gallalix.project.finance.Product;
import gallalix.project.insurance.plan.Commodity;
import gallalix.project.insurance.plan.Plan;
import gallalix.project.insurance.plan.Time;
import gallalix.project.insurance.plan.filter.table.Blank;
import gallalix.project.insurance.plan.filter.table.Table;
import gallalix.project.insurance.product.Insurance;
import gallalix.project.insurance.product.InsuranceCompany;
import gallalix.project.insurance.product.InsuranceMgr;
import gallalix.project.insurance.product.Option;

public class TestYglife
{
	public static void main(String[] args) throws Exception
	{
      Map coms = InsuranceMgr.managerOf(args[0], "insurance.xml").load();
	    InsuranceCompany com = (InsuranceCompany)coms.get("yg-life");

		List list = com.getProductList();
		for (Iterator iterator = list.iterator(); iterator.hasNext();)
		{
			Product pro = (Product)iterator.next();
			System.out.println("<" + pro.getId() + ">" + pro.getName());
		}


        // Only the listed methods are overridden; getAge still returns the age computed in
        // TestCustomer's constructor from 1977.
        TestCustomer c = new TestCustomer()
        {
			@Override
			public Date getBirthday()
			{
				return Time.getDate("1990-01-01");
			}

			@Override
			public Object get(String var)
			{
				if ("OCCUPATION_CODE".equals(var))
					return "0010001";

				return null;
			}

			@Override
			public int getGenderCode() {
				return 1;
			}

			@Override
			public int getOccupationCategory(String company) {
				return 1;
			}

			@Override
			public String getId() {
				// Unlike the parent, this customer reports a null id.
				return null;
			}
		};

        Plan plan = new Plan(c, c);
        Commodity pro1 = plan.newCommodity((Insurance)com.getProduct("0048"));

        Commodity pro2 = plan.newCommodity(pro1, (Insurance)com.getProduct("0049"));

		List pays = pro1.getProduct().getOptionList("pay");
		List insures = pro1.getProduct().getOptionList("insure");
		// Takes the first listed option; an empty list throws IndexOutOfBoundsException.
		pro1.setPay((Option)pays.get(0));
		pro1.setInsure((Option)insures.get(0));


		// input modes: 2 amount, 3 rank, 1 quantity, 4 premium, 6 premium and amount
		int pm = pro1.getProduct().getPurchase().getInputMode();
		// Any other input mode leaves pro1's size unset.
		if (pm == 2)
		{
			pro1.setAmount(500000.0);
		}
		else if (pm == 3)
		{
			Option op = pro1.getProduct().getOptionList("rank").get(0);
			pro1.setRank(op);
		}
		else if (pm == 1)
		{
			pro1.setQuantity(10);
		}
        else if (pm == 4)
        {
            pro1.setPremium(10000.0);
        }
        else if (pm == 6)
        {
            pro1.setPremium(6000.0);
            pro1.setAmount(120000.0);
        }

		// pro2 always gets a fixed amount, whatever its own input mode.
		pro2.setAmount(100000.0);

		for (int i = 0; i < plan.size(); i++)
		{
			Commodity product = plan.getCommodity(i);

			System.out.println("产品：" + product.getProduct().getName());

			// Output follows the purchase mode, not the input mode used above; other modes print
			// no size line.
			int om = product.getProduct().getPurchase().getPurchaseMode();
			if (om == 2)
			{
				System.out.println("保额/档次/份数：" + product.getAmount());
			}
			else if (om == 3)
			{
				System.out.println("保额/档次/份数：" + product.getRank().getDesc());
			}
			else if (om == 1)
			{
				System.out.println("保额/档次/份数：" + product.getQuantity());
			}

			System.out.println("保费：" + product.getPremium());

			printTable(product);
		}
	}

	private static void printTable(Commodity c)
	{
		// One buffer collects every table of the commodity and is printed once at the end.
		StringBuffer sb = new StringBuffer();

		sb.append("<table border=1>\n");

		List list = (List)c.filtrate("table");
		for (int i = 0; list != null && i < list.size(); i++)
		{
			Table table = (Table)list.get(i);

			int maxcol = table.getMaxCol();
			for (int r = 0; r < table.getTitleHeight(); r++)
			{
				sb.append("<tr>");

				for (int s = 0; s < maxcol; s++)
				{
					Blank bl = table.getTitleBlank(r, s);

					// Null title cells or cells without text emit no td; the rest carry their
					// rowspan and colspan.
					if (bl != null && bl.getText() != null)
					{
						sb.append("<td rowspan='").append(bl.getRowspan()).append("' colspan='").append(bl.getColspan()).append("'>");
						// Newlines in cell text become line breaks in the HTML.
						sb.append(bl.getText().replaceAll("[\n]", "<br/>"));
						sb.append("</td>");
					}
				}

				sb.append("</tr>\n");
			}

			for (int r = 0; r < table.getMaxRow(); r++)
			{
				sb.append("<tr>");

				for (int s = 0; s < maxcol; s++)
				{
					sb.append("<td>");
					// Body cells are written without spans, one td per column, and have no null
					// check.
					sb.append(table.getBlank(r, s).getText().replaceAll("[\n]", "<br/>"));
					sb.append("</td>");
				}

				sb.append("</tr>\n");
			}

			sb.append("</table>\n");
		}

		System.out.println(sb.toString());
	}
}
