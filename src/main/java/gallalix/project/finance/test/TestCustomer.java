/*
 * Fixed customer for the test mains: born on the set date, gender code 1, occupation category 1,
 * id "1", occupation code 0010001.
 */
package gallalix.project.finance.test;

import java.util.Calendar;
import java.util.Date;

import gallalix.project.insurance.plan.InsuranceCustomer;

public class TestCustomer implements InsuranceCustomer
{
	public static int M = Test1.M;
	public static int K = Test1.K;
	public static int N = 5;
	
	int age;
	Date date;
	
	public TestCustomer()
	{
		Calendar c = Calendar.getInstance();
		// Months count from zero, so 7 is August; the time of day stays the current one.
		c.set(1977, 7, 2);

        // Plain year difference, ignoring whether the birthday has passed this year.
        age = Calendar.getInstance().get(Calendar.YEAR) - c.get(Calendar.YEAR);
		
		date = c.getTime();
	}
	
	@Override
	public Object get(String var)
	{
        if ("OCCUPATION_CODE".equals(var))
            return "0010001";

		return null;
	}

	@Override
	public Date getBirthday()
	{
		return date;
	}

	@Override
	public int getGenderCode()
	{
		return 1;
	}

	@Override
	public int getOccupationCategory(String company) {
		return 1;
	}

	@Override
	public String getId() {
		return "1";
	}

	public int getAge() {
		return this.age;
	}
}
