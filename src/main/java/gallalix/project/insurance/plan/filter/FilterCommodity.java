/*
 * Contract for filters that turn a named product attachment into output for one Commodity.
 */
package gallalix.project.insurance.plan.filter;

import java.io.Serializable;

import gallalix.project.insurance.plan.Commodity;

public interface FilterCommodity extends Serializable
{
	Object filtrate(Commodity commodity, String name);
}
