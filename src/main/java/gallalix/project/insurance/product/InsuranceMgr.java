/*
 * Loads every insurer from one company file and registers the map with the inherited ProductMgr
 * through addAll. setLoader must be called before load, as managerOf does, and each load reads the
 * files again.
 */
package gallalix.project.insurance.product;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gallalix.project.finance.ProductMgr;
import gallalix.project.insurance.product.load.XmlNode;

/**
 * The product manager of the insurers: loads the company file (&lt;insurance>&lt;company .../>...)
 * from a directory and indexes its products.
 */
public class InsuranceMgr extends ProductMgr
{
	String dir;
	String file;

	public static InsuranceMgr managerOf(String dir, String file)
	{
		InsuranceMgr mgr = new InsuranceMgr();
		mgr.setLoader(dir, file);
		return mgr;
	}

	public void setLoader(String dir, String file)
	{
		this.dir = dir;
		this.file = file;
	}

	/**
	 * Company id to InsuranceCompany.
	 */
	public Map load()
	{
		try
		{
			// A null or empty dir means the working directory.
			File d = new File(dir == null || dir.length() == 0 ? "." : dir);
			List list = XmlNode.load(new File(d, file)).getChildren("company");
			Map map = new HashMap();
			for (int i = 0; i < list.size(); i++)
			{
				InsuranceCompany c = new InsuranceCompany((XmlNode)list.get(i), d);
				map.put(c.getId(), c);
			}
			addAll(map);
			return map;
		}
		catch (Exception e)
		{
			// Every failure, parsing or I/O, is rethrown as IllegalStateException naming the file,
			// with the cause kept.
			throw new IllegalStateException("无法读取产品数据：" + new File(dir, file), e);
		}
	}
}
