/*
 * Reads a company element and loads each listed product file, resolved against the given
 * directory, into an Insurance in document order. getProduct searches that list by code and
 * returns the first match or null.
 */
package gallalix.project.insurance.product;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import gallalix.project.finance.Corporation;
import gallalix.project.finance.Product;
import gallalix.project.insurance.product.load.XmlNode;

/**
 * An insurer: &lt;company id= name=>&lt;product file="product file, beside the company file"/>...
 */
public class InsuranceCompany implements Corporation
{
	String id;
	String name;
	List products = new ArrayList();

	public InsuranceCompany(XmlNode node, File dir) throws Exception
	{
		id = node.getAttribute("id");
		name = node.getAttribute("name");

		List list = node.getChildren("product");
		for (int i = 0; i < list.size(); i++)
			products.add(new Insurance(this, XmlNode.load(new File(dir, ((XmlNode)list.get(i)).getAttribute("file")))));
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public Product getProduct(String code)
	{
		for (int i = 0; i < products.size(); i++)
			if (((Product)products.get(i)).getCode().equals(code))
				return (Product)products.get(i);
		return null;
	}

	public List getProductList()
	{
		return products;
	}
}
