package com.calvolia.adapter.dhs.Yg;

import com.b.a.b.b_2;
import com.b.a.b.g;

import gallalix.project.insurance.product.rule.Rule;

/**
 * Exposes a rule's level and description to scripts.
 */
public class DHS_YgRule extends g
{
    public static final int ID_INIT_YgRule = 770000;
	public static final int ID_getLevel    = 770001;
    public static final int ID_getDesc     = 770002;

	public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE)
			.addNative("getLevel", ID_getLevel, 0)
			.addNative("getDesc", ID_getDesc, 0);

	public Rule mRule;

	public DHS_YgRule()
	{
		super(_PROTOTYPE);
	}
	
	public void evalNative(int functionId, b_2 paramList, int base, int addr)
	{
		switch (functionId)
		{
		case ID_getLevel:
			{
				// Unlike the other wrappers, this always writes a result. A missing rule yields
				// level 102 and description null.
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
