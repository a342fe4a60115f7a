/*
 * Exposes the text of a TableText to scripts through a single native, getText, dispatched by ID in
 * evalNative.
 */
package com.calvolia.adapter.dhs.Yg;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;

import gallalix.project.insurance.product.attachment.table.TableText;

public class DHS_YgTableText extends JsObject
{
    public static final int ID_INIT_YgTable = 780000;
	public static final int ID_getText      = 780001;

	public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE)
			.addNative("getText", ID_getText, 0);

    /**
     * Must be assigned by the caller after construction; while it is null, getText writes nothing
     * into the result slot.
     */
    public TableText mTableText = null;

	public DHS_YgTableText()
	{
		super(_PROTOTYPE);
	}
	
	public void evalNative(int functionId, JsArray paramList, int base, int addr)
	{
		switch (functionId)
		{
		case ID_getText:
			if(this.mTableText != null){
                paramList.setValue(base, this.mTableText.getText());
			}
            break;

		default:
			super.evalNative(functionId, paramList, base, addr);
		}
	}
	
	public String toString()
	{
		return "[object DHS_YgTableText]";
	}
}
