/*
 * Contract for a plan's people: the plan's factors read the insured's birthday, gender code and
 * other named data through it.
 */
package gallalix.project.insurance.plan;

import java.util.Date;

/**
 * A person of a plan (the insured or the holder).
 */
public interface InsuranceCustomer
{
	/**
	 * Other data by name, e.g. OCCUPATION_CODE, SOCIAL_INS.
	 */
	Object get(String name);

	Date getBirthday();

	int getGenderCode();

	int getOccupationCategory(String company);

	String getId();
}
