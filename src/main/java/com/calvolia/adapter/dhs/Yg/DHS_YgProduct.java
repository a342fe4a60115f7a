/*
 * Exposes a Product to script code as a JsObject whose named natives in _PROTOTYPE map to ID
 * constants that evalNative switches on. Each case reads from mProduct and writes its result into
 * paramList at index base. The caller must set mProduct after construction, because every case
 * writes nothing while it is null. isMain, getAbbrName and getRiderList also cast it to Insurance,
 * so they need that subtype.
 */
package com.calvolia.adapter.dhs.Yg;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;

import java.util.List;

import gallalix.project.finance.Product;
import gallalix.project.insurance.product.Insurance;

public class DHS_YgProduct extends JsObject
{
    /**
     * Not registered in _PROTOTYPE and not handled by any case, so evalNative passes this ID to
     * the base class.
     */
    public static final int ID_INIT_IDInsurance = 680000;
	public static final int ID_getID = 680001;
    public static final int ID_isMain = 680002;
    public static final int ID_getName = 680003;
    public static final int ID_getAbbrName = 680004;
    public static final int ID_getRiderList = 680005;

	public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE)
			.addNative("getID", ID_getID, 0)
			.addNative("isMain", ID_isMain, 0)
			.addNative("getName", ID_getName, 0)
			.addNative("getAbbrName", ID_getAbbrName, 0)
			.addNative("getRiderList", ID_getRiderList, 0);

	/**
	 * Assigned by the caller after construction; while it is null, the result slot at base is left
	 * as it was for every case.
	 */
	public Product mProduct;

	public DHS_YgProduct()
	{
		super(_PROTOTYPE);
	}
	
	public void evalNative(int functionId, JsArray paramList, int base, int addr)
	{
		switch (functionId)
		{
		case ID_getID:{
             if(this.mProduct != null){
            	 paramList.setValue(base, mProduct.getId());
             }
            }
            break;       
         case ID_getName:{
             if(this.mProduct != null){
                paramList.setValue(base, mProduct.getName());
             }
           }
           break;
           
         case ID_isMain:{
             if(this.mProduct != null){
            	 // The cast throws ClassCastException when mProduct is a Product that is not an
            	 // Insurance; the same holds for the two cases below.
            	 paramList.setValue(base, Boolean.valueOf(((Insurance)this.mProduct).isMain()));
             }
           }
           break;
           
         case ID_getAbbrName:{
             if(this.mProduct != null){
            	 paramList.setValue(base, ((Insurance)this.mProduct).getAbbrName());
             }
           }
           break;  
         case ID_getRiderList:{
             if(this.mProduct != null){
            	 JsArray  mMn = new JsArray ();
                 
            	 if(mMn!=null)
                 {
                	 // Copies the riders into a fresh JsArray, casting each element to String and
                	 // appending it at the array's current size, so a list of three riders fills
                	 // indexes 0, 1 and 2 in order; a null list still returns an empty array.
                	 List list = ((Insurance)this.mProduct).getRiderList();
                	 String value;
                                                        
                     if (list != null) {
                         for (int i = 0; i < list.size(); i++) {
                             value = (String)list.get(i);
                             mMn.setValue(mMn.size(),value );
                             
                         }
                     }
                     
                     paramList.setValue(base, mMn);
                 }
             }
           }
           break;   
			
		// IDs not handled here fall through to the base class.
		default:
			super.evalNative(functionId, paramList, base, addr);
		}
	}
	
	public String toString()
	{
		return "[object DHS_YgProduct]";
	}

}
