package gallalix.project.insurance;

import static org.junit.Assert.assertEquals;

import com.b.a.b.b_2;
import com.b.a.b.g;
import com.calvolia.adapter.a.ProductLoader;
import com.calvolia.adapter.dhs.Yg.DHS_YgBlank;
import com.calvolia.adapter.dhs.Yg.DHS_YgCommodity;
import com.calvolia.adapter.dhs.Yg.DHS_YgInsurance;
import com.calvolia.adapter.dhs.Yg.DHS_YgPlan;
import com.calvolia.adapter.dhs.Yg.DHS_YgProduct;
import com.calvolia.adapter.dhs.Yg.DHS_YgRule;
import com.calvolia.adapter.dhs.Yg.DHS_YgTable;
import com.calvolia.adapter.dhs.Yg.DHS_YgTableText;
import com.calvolia.adapter.dhs.Yg.DHS_YgTestCustomer;

import gallalix.support.ProductData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A plan as a page script builds it, through the script objects' natives (called as a script
 * call does: this and result at 0, the arguments from 2). Yglife.LoadData and its product
 * lookups are the ProductLoader calls it makes.
 */
@RunWith(RobolectricTestRunner.class)
public class YgPlanTest {
	private static Object call(g obj, int id, Object... args) {
		b_2 stack = new b_2();
		stack.a(0, obj);
		for (int k = 0; k < args.length; k++)
			stack.a(2 + k, args[k]);
		obj.evalNative(id, stack, 0, args.length);
		return stack.e(0);
	}

	private static String text(g table, int id, int row, int col) {
		return (String) call((g) call(table, id, (double) row, (double) col), DHS_YgBlank.ID_getText);
	}

	@Test
	public void planFromAPageScript() throws Exception {
		ProductLoader.loadCompany(ProductData.dir() + "insurance.xml");
		ProductLoader loader = new ProductLoader();
		List<DHS_YgInsurance> products = loader.listProducts();
		assertEquals(8, products.size());
		assertEquals(Boolean.TRUE, call(products.get(0), DHS_YgInsurance.ID_isMain));
		DHS_YgProduct p0048 = loader.findProduct("0048");
		assertEquals("万能寿险", call(p0048, DHS_YgProduct.ID_getAbbrName));

		// new YgTestCustomer(1) (the gender), born 30 years ago, occupation 0010001 of class 1
		DHS_YgTestCustomer customer = new DHS_YgTestCustomer();
		call(customer, DHS_YgTestCustomer.ID_INIT_Customer, 1.0);
		call(customer, DHS_YgTestCustomer.ID_setBirthday, ProductData.birthDateOfAge(30));
		call(customer, DHS_YgTestCustomer.ID_setName, "0010001", 1.0);
		DHS_YgPlan plan = new DHS_YgPlan();
		call(plan, DHS_YgPlan.ID_INIT_YgPlan, customer, customer);

		DHS_YgCommodity main = (DHS_YgCommodity) call(plan, DHS_YgPlan.ID_newCommodity, p0048);
		DHS_YgCommodity accident = (DHS_YgCommodity) call(plan, DHS_YgPlan.ID_newCommodity, main, loader.findProduct("0050"));
		assertEquals(2, call(plan, DHS_YgPlan.ID_size));

		g product = (g) call(main, DHS_YgCommodity.ID_getProduct);
		b_2 pays = (b_2) call(product, DHS_YgInsurance.ID_getOptionList, "pay");
		assertEquals(Boolean.TRUE, call(main, DHS_YgCommodity.ID_setPay, pays.e(1))); // 10年交
		call(main, DHS_YgCommodity.ID_setInsure, ((b_2) call(product, DHS_YgInsurance.ID_getOptionList, "insure")).e(0));
		call(main, DHS_YgCommodity.ID_setPremium, 10000.0);
		call(main, DHS_YgCommodity.ID_setAmount, 150500.0);
		b_2 ranks = (b_2) call((g) call(accident, DHS_YgCommodity.ID_getProduct), DHS_YgInsurance.ID_getOptionList, "rank");
		assertEquals(100000.0, call(accident, DHS_YgCommodity.ID_setRank, ranks.e(1)));

		DHS_YgTable table = (DHS_YgTable) ((b_2) call(main, DHS_YgCommodity.ID_filtrate, "table")).e(0);
		assertEquals("保单年度", text(table, DHS_YgTable.ID_getTitleBlank, 0, 0));
		assertEquals("30", text(table, DHS_YgTable.ID_getBlank, 0, 1)); // the age from the birthday
		assertEquals("10000", text(table, DHS_YgTable.ID_getBlank, 9, 2));
		assertEquals("0", text(table, DHS_YgTable.ID_getBlank, 10, 2)); // paid up after 10 years

		b_2 coverage = (b_2) call(main, DHS_YgCommodity.ID_format, "coverage");
		assertEquals("身故保险金", call((g) coverage.e(0), DHS_YgTableText.ID_getText));
		assertEquals("缴费期间：10年", call((g) coverage.e(2), DHS_YgTableText.ID_getText));
		assertEquals(4, coverage.size()); // no critical illness paragraph without rider 0049

		b_2 rules = (b_2) call(plan, DHS_YgPlan.ID_check);
		assertEquals(3, rules.size());
		assertEquals("基本保额须为1000元的整数倍", call((g) rules.e(0), DHS_YgRule.ID_getDesc));
		assertEquals(2.0, call((g) rules.e(2), DHS_YgRule.ID_getLevel));

		// the plan's combined benefits: death benefit with the accident rider's amount
		DHS_YgTable combo = (DHS_YgTable) ((b_2) call(plan, DHS_YgPlan.ID_filtrate, "combo")).e(0);
		assertEquals("250500", text(combo, DHS_YgTable.ID_getBlank, 0, 1));
	}
}
