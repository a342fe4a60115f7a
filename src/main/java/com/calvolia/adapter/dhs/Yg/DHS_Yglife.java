/*
 * Lets scripts load company data and look up products through ProductLoader. LoadData turns the
 * given URL into a path and passes it to the static ProductLoader.loadCompany. getProductList and
 * getProduct go through the mTestYglife instance and write their results into paramList at base.
 * setAssured and setPlan are registered with five and four in _PROTOTYPE.
 */
package com.calvolia.adapter.dhs.Yg;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.adapter.a.ProductLoader;
import com.calvolia.bridge.FileHelper;
import com.calvolia.engine.StringUtil;

import java.util.List;

public class DHS_Yglife extends JsObject
{
	public static final int ID_INIT_IDYGLIFE = 660000;
	public static final int ID_LoadData = 660001;
	public static final int ID_GetProductList = 660002;
	public static final int ID_GetProduct = 660003;
	public static final int ID_SetAssured = 660004;
	public static final int ID_SetPlan = 660005;

	public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE)
			.addNative("LoadData", ID_LoadData, 1)
			.addNative("getProductList", ID_GetProductList, 0)
			.addNative("getProduct", ID_GetProduct, 1)
			.addNative("setAssured", ID_SetAssured, 5)
			.addNative("setPlan", ID_SetPlan, 4);
	
	
	/**
	 * Used for listing and finding products, while loading goes through the static loadCompany
	 * instead of this instance.
	 */
	private ProductLoader mTestYglife = new ProductLoader();	
	
	public DHS_Yglife()
	{
		super(_PROTOTYPE);
	}
	
	public void evalNative(int functionId, JsArray paramList, int base, int addr)
	{
		switch (functionId)
		{
		case ID_LoadData:
			{
                    String url=paramList.getString(base + 2);
                    String data = null;
                    
                    // The URL names the company file; an empty or missing one gives loadCompany
                    // no path.
                    if(!StringUtil.isEmpty((Object) url)){
                    	data = FileHelper.resolvePath(url);
                    }		
                   
                    // Called even when data is still null, and it writes nothing into the result
                    // slot.
                    ProductLoader.loadCompany(data);	// 加载数据				    
			}
			break;		
			
		case ID_GetProductList:
			
			if(this.mTestYglife != null){
				// Each element is appended at the JsArray's current size, so the array keeps the
				// list's order; a list of two products fills indexes 0 and 1.
				List DHS_YgList = mTestYglife.listProducts();
				JsArray productList = new JsArray();
				for (int i = 0; i < DHS_YgList.size(); i++) {
					productList.setValue(productList.size(), DHS_YgList.get(i));
				}
				paramList.setValue(base, productList);
			}
			
            break;
        case ID_GetProduct:
			
			if(this.mTestYglife != null){
				String  name  = paramList.getString(base + 2);
				// Whatever findProduct returns for the name, null included, is written to the
				// result slot as is.
				paramList.setValue(base, mTestYglife.findProduct(name));
				
			}
             break;
		case ID_SetAssured:
			
			if(this.mTestYglife != null){
			}
             break;
		case ID_SetPlan:
			
			if(this.mTestYglife != null){
			}
             break;			
			
		default:
			super.evalNative(functionId, paramList, base, addr);
		}
	}
	
	public String toString()
	{
		return "[object DHS_Yglife]";
	}
}
