/*
 * Keeps corporations and their products in memory: addAll merges a map of corporations, indexes
 * each of their products by id, and rebuilds one flat list, which the getters then read.
 */
package gallalix.project.finance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProductMgr
{
    Map productMap = new HashMap();
    Map corporationMap = new HashMap();
    /**
     * Null until addAll first runs.
     */
    List products;

    public void addAll(Map map)
    {
       corporationMap.putAll(map);

        Collection clist = map.values();
        Iterator it = clist.iterator();
        while (it.hasNext())
        {
            Corporation c = (Corporation)it.next();
            List list = c.getProductList();
            for (int i = 0; i < list.size(); i++)
            {
                Product p = (Product)list.get(i);
                // A product whose id was already stored replaces the earlier one.
                productMap.put(p.getId(), p);
            }
        }

        // Covers every product added so far, not just this call's.
        products = new ArrayList(productMap.values());
    }

    public List getProducts(String company)
    {
        // An unknown code makes getCorporation return null, so this throws NullPointerException.
        return getCorporation(company).getProductList();
    }

    public List getProducts()
    {
        return products;
    }

    public Product getProduct(String code)
    {
        return (Product)productMap.get(code);
    }

    public Corporation getCorporation(String code)
    {
        return (Corporation)corporationMap.get(code);
    }
}
