/*
 * Contract for filters that turn a named attachment into output for a whole Plan.
 */
package gallalix.project.insurance.plan.filter;

import java.io.Serializable;

import gallalix.project.insurance.plan.Plan;

public interface FilterPlan extends Serializable
{
	Object filtrate(Plan plan, String name);
}
