/*
 * Finds the folder of the product data for tests, and birthdays that give a wanted age on the day
 * the test runs.
 */
package gallalix.support;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Properties;

/** Where the shipped product data is, and birthdays for a given age today. */
public class ProductData {
	/** The folder of insurance.xml: src/main/assets/insurance as the build merged the assets. */
	public static String dir() throws Exception {
		Properties p = new Properties();
		// Reads the test config properties on the classpath; its android_merged_assets key gives
		// the merged assets folder.
		InputStream in = ProductData.class.getResourceAsStream("/com/android/tools/test_config.properties");
		p.load(in);
		in.close();
		return p.getProperty("android_merged_assets") + "/insurance/";
	}

	/** yyyy-MM-dd of the day before the birthday of that age, so the age holds all day. */
	public static String birthDateOfAge(int age) {
		// For age 30, goes back 30 years and one more day; %tF formats the date as yyyy-MM-dd.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -age);
		c.add(Calendar.DAY_OF_MONTH, -1);
		return String.format("%tF", c);
	}
}
