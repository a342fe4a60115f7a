/*
 * Exposes a Rule's level and description to scripts. Unlike the sibling wrappers, both cases
 * always write a result, falling back to defaults when mRule is null.
 */
package com.calvolia.adapter.dhs.Yg;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;

import gallalix.project.insurance.product.rule.Rule;

public class DHS_YgRule extends JsObject
{
    public static final int ID_INIT_YgRule = 770000;
	public static final int ID_getLevel    = 770001;
    public static final int ID_getDesc     = 770002;

	public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE)
			.addNative("getLevel", ID_getLevel, 0)
			.addNative("getDesc", ID_getDesc, 0);

	public Rule mRule;

	public DHS_YgRule()
	{
		super(_PROTOTYPE);
	}
	
	public void evalNative(int functionId, JsArray paramList, int base, int addr)
	{
		switch (functionId)
		{
		case ID_getLevel:
			{
				// With no rule set, the level written is 102 and the description below is null, so
				// a script always gets a value back.
				paramList.setValue(base, this.mRule != null ? this.mRule.getLevel() : 102);
			}					
			break;
		case ID_getDesc:
			{
				paramList.setValue(base, this.mRule != null ? this.mRule.getDesc() : null);
			}					
			break;
            
		default:
			super.evalNative(functionId, paramList, base, addr);
		}
	}
	
	public String toString()
	{
		return "[object DHS_YgRule]";
	}
}
