/*
 * Opens pages whose head scripts load the shipped insurance.xml through the Yg script globals. It
 * reads the results back by running expressions on the page and from the texts the page draws.
 * Each test finds the merged assets folder in test_config.properties before building its page.
 */
package com.calvolia.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvolia.bridge.support.Pages;
import com.calvolia.widget.BaseWindow;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A page script builds an insurance plan with the Yg globals on the shipped product data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InsurancePageTest {

	/**
	 * Pages is stopped after every test, so the next one starts with a fresh host.
	 */
	@After
	public void stop() {
		Pages.stop();
	}

	/**
	 * Products loaded and listed, a customer of 30 (gender 1, occupation 0010001 of class 1), 0048 paid
	 * over 10 years with rider 0050: the illustration table, the broken rules and the combined benefits.
	 */
	@Test
	public void planFromAPageScript() throws Exception {
		Properties p = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
			p.load(in);
		}
		// Set one day past the 30th birthday, so the test day is never the birthday itself; %tF
		// writes it as yyyy-MM-dd.
		Calendar born = Calendar.getInstance();
		born.add(Calendar.YEAR, -30);
		born.add(Calendar.DAY_OF_MONTH, -1);
		Pages.start();
		// The script writes its results into the span, joined by spaces, so one run checks them
		// all in order.
		BaseWindow page = Pages.open("<form title='Y' showStyle='none'><head><script>"
				+ "var life = new Yglife(); life.LoadData('" + p.getProperty("android_merged_assets") + "/insurance/insurance.xml');"
				+ "var n = life.getProductList().length, c = new YgTestCustomer(1);"
				+ "c.setBirthday('" + String.format("%tF", born) + "'); c.setName('0010001', 1);"
				+ "var plan = new YgPlan(c, c), m = plan.newCommodity(life.getProduct('0048'));"
				+ "var a = plan.newCommodity(m, life.getProduct('0050')), pr = m.getProduct();"
				+ "m.setPay(pr.getOptionList('pay')[1]); m.setInsure(pr.getOptionList('insure')[0]);"
				+ "m.setPremium(10000); m.setAmount(150500); a.setRank(a.getProduct().getOptionList('rank')[1]);"
				+ "var t = m.filtrate('table')[0], rules = plan.check();"
				+ "document.getElementById('out').text = [n, t.getBlank(0, 1).getText(), t.getBlank(9, 2).getText(),"
				+ " t.getBlank(10, 2).getText(), m.format('coverage').length, rules.length, rules[0].getDesc(),"
				+ " plan.filtrate('combo')[0].getBlank(0, 1).getText()].join(' ');"
				+ "</script></head><body><span id='out'>none</span></body></form>");
		// Reads as: 8 products, cell (0,1) 30, 10000 at row 9 and 0 at row 10, 4 coverage lines,
		// and 3 broken rules. The first rule asks for a basic amount in whole thousands, which
		// 150500 is not, followed by the combined benefit 250500.
		assertEquals("8 30 10000 0 4 3 基本保额须为1000元的整数倍 250500", Pages.run(page, "document.getElementById('out').text"));
		// Drawing follows the script, so this waits up to 10000 ms for the drawn texts, with
		// spaces dropped, to hold the rule and the benefit together. The next line asserts the
		// same and prints the texts on failure.
		Pages.waitFor(() -> String.join("", Pages.texts).replace(" ", "").contains("基本保额须为1000元的整数倍250500"), 10000);
		assertTrue(Pages.texts.toString(), String.join("", Pages.texts).replace(" ", "").contains("基本保额须为1000元的整数倍250500"));
	}

	/** A product wrapper tells main from rider; a value list that is not plain numbers gives false. */
	@Test
	public void productKindAndValueList() throws Exception {
		Properties p = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
			p.load(in);
		}
		Pages.start();
		BaseWindow page = Pages.open("<form title='Y' showStyle='none'><head><script>"
				+ "var life = new Yglife(); life.LoadData('" + p.getProperty("android_merged_assets") + "/insurance/insurance.xml');"
				+ "var c = new YgTestCustomer(1), m = new YgPlan(c, c).newCommodity(life.getProduct('0048'));"
				+ "</script></head><body/></form>");
		// 0048 is the main product and 0050 a rider.
		assertEquals("true false", Pages.run(page, "[life.getProduct('0048').isMain(), life.getProduct('0050').isMain()].join(' ')"));
		// Only commas between plain numbers pass: a space or an empty part makes setValue return
		// false.
		assertEquals("true false false", Pages.run(page, "[m.setValue('add', '1,2'), m.setValue('add', '1, 2'), m.setValue('add', '1,,2')].join(' ')"));
	}
}
