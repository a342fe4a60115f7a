/*
 * Lets scripts build and fill in a CustomerInfo. The init case creates the CustomerInfo with a
 * gender read from the arguments and returns this wrapper. Each setter then reads its arguments
 * from paramList at base + 2, and base + 3 where there is a second one, and forwards them. A
 * setter called before init does nothing, because each one checks mTestCustomer for null first.
 */
package com.calvolia.adapter.dhs.Yg;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.adapter.a.CustomerInfo;

public class DHS_YgTestCustomer extends JsObject
{
	/**
	 * Handled in evalNative but not added to _PROTOTYPE under any name, so it is reached by its ID
	 * rather than through the names below.
	 */
	public static final int ID_INIT_Customer = 690000;
	public static final int ID_setGender = 690001;
	public static final int ID_setBirthday = 690002;
	public static final int ID_setID = 690003;
	public static final int ID_setOccupation = 690004;
	public static final int ID_setName = 690005;

	public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE)
			.addNative("setGender", ID_setGender, 1)
			.addNative("setBirthday", ID_setBirthday, 1)
			.addNative("setID", ID_setID, 1)
			.addNative("setOccupation", ID_setOccupation, 1)
			.addNative("setName", ID_setName, 2);
	
	
	/**
	 * Replaced by a new CustomerInfo each time the init case runs, which drops every value set on
	 * the earlier one.
	 */
	public CustomerInfo mTestCustomer = null;
	
	public DHS_YgTestCustomer()
	{
		super(_PROTOTYPE);
	}
	
	public void evalNative(int functionId, JsArray paramList, int base, int addr)
	{
		switch (functionId)
		{
		case ID_INIT_Customer:
			{
                int  gender  = paramList.getInt(base + 2);
                this.mTestCustomer = new CustomerInfo();
                mTestCustomer.setGender(gender);
                
				// The result written is the wrapper itself, not the CustomerInfo, so the script
				// keeps this object for later setter calls.
				paramList.setValue(base, this);
			}
			break;		
			
		case ID_setGender:
			
			if(this.mTestCustomer != null){
				
				int gender = paramList.getInt(base + 2);
				 
				mTestCustomer.setGender(gender);
			}
			
            break;
        case ID_setBirthday:
			
			if(this.mTestCustomer != null){
				String  birthday  = paramList.getString(base + 2);
                mTestCustomer.setBirthDate(birthday);
				
			}
             break;
		case ID_setID:
			
			if(this.mTestCustomer != null){
				String  id   = paramList.getString(base + 2);
                mTestCustomer.setId(id);
				
			}
             break;
		case ID_setOccupation:
			
			if(this.mTestCustomer != null){
				
				int   occupation = paramList.getInt(base + 2);
                mTestCustomer.setOccupationCategory(occupation);
			}
            break;
		case ID_setName: 
			
			if (this.mTestCustomer != null)
            {              
                
    			// Reads a string from base + 2 and an int from base + 3 and passes both to
    			// setOccupation; _PROTOTYPE registers this case under the name setName.
    			String  occupation = paramList.getString(base + 2);
    			
				int   occupationCategory = paramList.getInt(base + 3);

                mTestCustomer.setOccupation(occupation, occupationCategory);
            }
			break;	
			
		default:
			super.evalNative(functionId, paramList, base, addr);
		}
	}
	
	public String toString()
	{
		return "[object DHS_YgTestCustomer]";
	}


}
