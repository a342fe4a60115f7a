/*
 * A product with id, name, code, type and category and its owning corporation; PRODUCT and LIFEINS
 * share the value 1.
 */
package gallalix.project.finance;

public interface Product
{
	public static final int PRODUCT = 1; 	//商品
	public static final int LIFEINS = 1; 	//寿险
	public static final int FUND = 2; 	//基金
	public static final int PACKAGE = 3; 	//组合

	String getId();

	String getName();

	String getCode();

	int getType();

	int getCategory();

	Corporation getCorporation();

}
