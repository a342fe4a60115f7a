/*
 * Exposes a Purchase to script code through native IDs dispatched in evalNative. Two cases forward
 * the purchase's input mode and purchase mode. The five uppercase names return fixed numbers (2,
 * 1, 4.0, 3.0 and 6.0) whatever the Purchase holds, but only once mPurchase is set. getInstance
 * lazily creates one shared wrapper, so any Purchase assigned to it is seen by every caller
 * holding that instance.
 */
package com.calvolia.adapter.dhs.Yg;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;

import gallalix.project.insurance.product.Purchase;

public class DHS_YgPurchase extends JsObject
{
	public static final int ID_INIT_IDInsurance = 720000;
	public static final int ID_getInputMode = 720001;
	public static final int ID_getPurchaseMode = 720002;
	
	//保额
	public static final int ID_AMOUNT          = 720003;

    //份数
    public static final int ID_QUANTITY        = 720004;

    //保费
    public static final int ID_PREMIUM         = 720005;

    //档次
    public static final int ID_RANK            = 720006;
    
    public static final int ID_PREMIUM_AND_AMOUNT            = 720008;

	public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE)
			.addNative("getInputMode", ID_getInputMode, 0)
			.addNative("getPurchaseMode", ID_getPurchaseMode, 0)
			
			.addNative("AMOUNT", ID_AMOUNT, 0)
            .addNative("QUANTITY", ID_QUANTITY, 0)
            .addNative("PREMIUM", ID_PREMIUM, 0)
            .addNative("RANK", ID_RANK, 0)
            .addNative("PREMIUM_AND_AMOUNT", ID_PREMIUM_AND_AMOUNT, 0);
	
	public Purchase mPurchase;
	
	public DHS_YgPurchase()
	{
		super(_PROTOTYPE);
		this.mPurchase =null;
	}
	
	/**
	 * Holds the shared wrapper returned by getInstance; it is created on the first call.
	 */
	private static DHS_YgPurchase  instance = null;  

	   /**
	    * The first call creates the instance with mPurchase null; each later call returns that
	    * same object, so a Purchase assigned by one caller is what every other caller sees.
	    */
	   public static DHS_YgPurchase getInstance() {  
	        if (instance == null) {  
		          instance = new DHS_YgPurchase();  
		          
	        }  
	        
	        
	        return instance;  
	    }

	public void evalNative(int functionId, JsArray paramList, int base, int addr)
	{
		switch (functionId)
		{
		case ID_getInputMode:{
			if(this.mPurchase != null){
				paramList.setValue(base, mPurchase.getInputMode());
			}
		}					
		break;
		case ID_getPurchaseMode:{
			if(this.mPurchase != null){
				paramList.setValue(base, mPurchase.getPurchaseMode());
			}
        }					
          break;
          
		case ID_AMOUNT:{
			if(this.mPurchase != null){
				// The value is a constant, not read from mPurchase; mPurchase only decides whether
				// anything is written.
				paramList.setValue(base, 2);
			}
        }					
          break;
		case ID_QUANTITY:{
			if(this.mPurchase != null){
				paramList.setValue(base, 1);
			}
        }					
          break;
        
		case ID_PREMIUM:{
			if(this.mPurchase != null){
				paramList.setValue(base, 4.0);
			}
        }					
          break;
          
		case ID_RANK:{
			if(this.mPurchase != null){
				paramList.setValue(base, 3.0);
			}
        }					
          break;
        
		case ID_PREMIUM_AND_AMOUNT:{
			if(this.mPurchase != null){
				// Unlike the other cases, this one writes its constant through setNumber instead
				// of setValue.
				paramList.setNumber(base, 6.0);
			}
        }					
          break;
		
		default:
			super.evalNative(functionId, paramList, base, addr);
		}
	}
	
	public String toString()
	{
		return "[object DHS_YgPurchase]";
	}
}
