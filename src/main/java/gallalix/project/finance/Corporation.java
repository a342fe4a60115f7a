/*
 * A company that owns products, listed or found by code.
 */
package gallalix.project.finance;

import java.util.List;

public interface Corporation
{
	String getId();

	String getName();

	Product getProduct(String code);

	List getProductList();

}
