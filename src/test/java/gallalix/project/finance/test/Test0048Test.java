package gallalix.project.finance.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import gallalix.project.insurance.plan.Commodity;
import gallalix.project.insurance.plan.Plan;
import gallalix.project.insurance.plan.Time;
import gallalix.project.insurance.plan.filter.chart.Chart;
import gallalix.project.insurance.plan.filter.table.Table;
import gallalix.project.insurance.product.InsuranceCompany;
import gallalix.project.insurance.product.InsuranceMgr;
import gallalix.support.ProductData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Product 0048's benefit illustration (Test0048) over the policy years, on the shipped rates. */
@RunWith(RobolectricTestRunner.class)
public class Test0048Test {
	@Test
	public void illustrationRunsOverThePolicyYears() throws Exception {
		InsuranceCompany com = (InsuranceCompany) InsuranceMgr.managerOf(ProductData.dir(), "insurance.xml").load().get("yg-life");
		TestCustomer man30 = new TestCustomer() {
			public Date getBirthday() {
				return Time.getDate(ProductData.birthDateOfAge(30));
			}
		};
		Plan plan = new Plan(man30, man30);
		Commodity c = plan.newCommodity(com.getProduct("0048"));
		c.setPremium(10000);
		c.setAmount(200000);

		Table t = (Table) ((List) c.filtrate("table")).get(0);
		assertEquals(75, t.getMaxRow()); // policy years to age 105
		assertEquals(11, t.getMaxCol());
		// year 1: 20 years' pay, 50% of the first 6000 and 5% above kept back; the accounts
		// (2.5%, 4.5%, 6%) after the fee of 60 and the death charge of 193200/1000 x 1.20 (male, 30)
		String[] year1 = {"1", "30", "10000", "10000", "3200", "60", "232", "6670.86", "6801.03", "6898.65", "200000"};
		for (int col = 0; col < year1.length; col++)
			assertEquals("column " + col, year1[col], t.getBlank(0, col).getText());
		// year 21: paid up
		assertEquals("0", t.getBlank(20, 2).getText());
		assertEquals("200000", t.getBlank(20, 3).getText());
		assertEquals("104", t.getBlank(74, 1).getText());

		// the chart draws the same account values, one point a year
		Chart chart = (Chart) ((List) c.filtrate("chart")).get(0);
		assertEquals(74, chart.getEnd());
		assertEquals("6801.03", chart.getItem(1, 0).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
	}

	@Test
	public void aPlanWhoseCalculationCannotFinishIsNotShownAsPassing() throws Exception {
		InsuranceCompany com = (InsuranceCompany) InsuranceMgr.managerOf(ProductData.dir(), "insurance.xml").load().get("yg-life");
		// occupation class 5, whom the accident medical rider's rates (classes 1 to 4) do not cover
		TestCustomer man30 = new TestCustomer() {
			public Date getBirthday() {
				return Time.getDate(ProductData.birthDateOfAge(30));
			}

			public int getOccupationCategory(String company) {
				return 5;
			}
		};
		Plan plan = new Plan(man30, man30);
		Commodity c = plan.newCommodity(com.getProduct("0048"));
		c.setPremium(10000);
		c.setAmount(150500); // not whole thousands
		plan.newCommodity(c, com.getProduct("0055")).setAmount(10000);
		// the calculation cannot finish: the table and the rules fail rather than show the plan as passing
		for (String step : new String[] { "table", "check" }) {
			try {
				Object got = "table".equals(step) ? c.filtrate("table") : plan.check();
				fail(step + " gave " + got);
			} catch (RuntimeException expected) {
			}
		}
	}
}
