/*
 * Loads one insurance company through InsuranceMgr into the static company field and serves its
 * products wrapped in the DHS_Yg proxy classes. loadCompany has to run before listProducts, which
 * reads company without a null check. findProduct returns null while no company is loaded. company
 * is static, so every instance sees the company loaded most recently.
 */
package com.calvolia.adapter.a;

import com.calvolia.adapter.dhs.Yg.DHS_YgInsurance;
import com.calvolia.adapter.dhs.Yg.DHS_YgProduct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import gallalix.project.finance.Product;
import gallalix.project.insurance.product.Insurance;
import gallalix.project.insurance.product.InsuranceCompany;
import gallalix.project.insurance.product.InsuranceMgr;

public class ProductLoader
{
    public static InsuranceCompany company;

    public ProductLoader()
    {
    }

    public static InsuranceCompany loadCompany( String comId )
    {
        if( comId != null )
        {
            // Splits at the last '/': "a/b/c" gives manager arguments "a/b/" and "c". With no '/',
            // pos is 0, so the first part is "" and the whole id is the second.
            int pos = comId.lastIndexOf('/') + 1;
            InsuranceMgr mgr = InsuranceMgr.managerOf( comId.substring(0, pos), comId.substring(pos) );

            // Only the entry keyed "yg-life" is taken from what load() returns, whatever comId
            // names.
            company = (InsuranceCompany) mgr.load().get("yg-life");
            return company;
        }

        return null;
    }

    public List<DHS_YgInsurance> listProducts()
    {
        List list = company.getProductList();
        List<DHS_YgInsurance> res = new ArrayList<>();
        

        for( Iterator it = list.iterator(); it.hasNext(); )
        {
            Insurance prd = (Insurance) it.next();
            DHS_YgInsurance proxy = new DHS_YgInsurance();
            // Writes each product to standard output with its id, a main-or-rider marker chosen by
            // isMain() and its name.
            System.out.println( "<" + prd.getId() + "> " + (prd.isMain() ? "<主>" : "<附>") + " " + prd.getName() );
            // The proxy is filled by setting its mInsurance field directly.
            proxy.mInsurance = prd;
            res.add( proxy );
        }

        return res;
    }

    public DHS_YgProduct findProduct( String prdId )
    {
        if( prdId != null && company != null)
        {
            Product prd = company.getProduct( prdId );
            if( prd != null )
            {
                // Wraps the found Product by setting mProduct; an unknown id, a null id or no
                // loaded company gives null.
                DHS_YgProduct res = new DHS_YgProduct();
                res.mProduct = prd;

                return res;
            }
        }
        return null;
    }
}
