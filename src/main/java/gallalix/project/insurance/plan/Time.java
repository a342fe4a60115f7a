/*
 * Date helpers: parse yyyy-MM-dd text, and count whole years from a birthday up to now in the
 * default calendar and time zone.
 */
package gallalix.project.insurance.plan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Time
{
	/**
	 * A date written yyyy-MM-dd.
	 */
	public static Date getDate(String text)
	{
		try
		{
			// A new formatter is made per call. SimpleDateFormat is lenient by default, so an
			// out-of-range month rolls into the next year instead of failing.
			return new SimpleDateFormat("yyyy-MM-dd").parse(text);
		}
		catch (ParseException e)
		{
			throw new IllegalArgumentException(text);
		}
	}

	/**
	 * The age at the last birthday, today.
	 */
	public static int ageOf(Date birthday)
	{
		Calendar b = Calendar.getInstance();
		b.setTime(birthday);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		// Moves the birthday forward by the year difference. If it still lies ahead of now, this
		// year's birthday hasn't come, e.g. born in December and checked in June thirty years
		// later gives 30 - 1 = 29.
		b.add(Calendar.YEAR, age);
		return b.after(now) ? age - 1 : age;
	}
}
