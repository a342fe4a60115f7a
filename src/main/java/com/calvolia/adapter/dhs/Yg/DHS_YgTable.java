/*
 * Exposes a Table to scripts. Three cases forward its column count, row count and title height.
 * The other two look up a cell by row and column and hand it back wrapped in a new DHS_YgBlank.
 * mTable must be set after construction; while it is null, or when a lookup returns null, nothing
 * is written to the result slot at base.
 */
package com.calvolia.adapter.dhs.Yg;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;

import gallalix.project.insurance.plan.filter.table.Blank;
import gallalix.project.insurance.plan.filter.table.Table;

public class DHS_YgTable extends JsObject
{
    public static final int ID_INIT_YgTable  = 750000;
	public static final int ID_getMaxCol     = 750001;
    public static final int ID_getMaxRow     = 750002;
    public static final int ID_getTitleHeight= 750003;
    public static final int ID_getTitleBlank = 750004;
    public static final int ID_getBlank      = 750005;

	public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE)
			.addNative("getMaxCol", ID_getMaxCol, 0)
			.addNative("getMaxRow", ID_getMaxRow, 0)
            .addNative("getTitleHeight", ID_getTitleHeight, 0)
            .addNative("getTitleBlank", ID_getTitleBlank, 2)
            .addNative("getBlank", ID_getBlank, 2);

    /**
     * Set by the caller after creation; every case checks it before touching the table.
     */
    public Table mTable = null;

	public DHS_YgTable()
	{
		super(_PROTOTYPE);
	}
	
	public void evalNative(int functionId, JsArray paramList, int base, int addr)
	{
		switch (functionId)
		{
		case ID_getMaxCol:
			if(this.mTable != null){
				paramList.setValue(base, mTable.getMaxCol());
			}
            break;
        case ID_getMaxRow:
			if(this.mTable != null){
				paramList.setValue(base, mTable.getMaxRow());
			}
            break;
        case ID_getTitleHeight:
			if(this.mTable != null){
				paramList.setValue(base, mTable.getTitleHeight());
			}
            break;
		case ID_getTitleBlank:
			if(this.mTable != null){
                int row = paramList.getInt(base + 2);
                int col = paramList.getInt(base + 3);

                // Each successful lookup wraps the Blank in a fresh DHS_YgBlank, so two calls for
                // the same cell give the script two distinct objects sharing one Blank.
                Blank blank = this.mTable.getTitleBlank(row, col);
                if (blank != null) {
                    DHS_YgBlank dhsblank = new DHS_YgBlank();
                    dhsblank.mBlank = blank;

                    paramList.setValue(base, dhsblank);
                }
            }
			break;
        case ID_getBlank:
			if(this.mTable != null){
                int row = paramList.getInt(base + 2);
                int col = paramList.getInt(base + 3);

                // Same argument positions and wrapping as the title case, but the lookup goes
                // through getBlank; a null cell leaves the result slot unset.
                Blank blank = this.mTable.getBlank(row, col);
                if (blank != null) {
                    DHS_YgBlank dhsblank = new DHS_YgBlank();
                    dhsblank.mBlank = blank;

                    paramList.setValue(base, dhsblank);
                }
            }
			break;

		default:
			super.evalNative(functionId, paramList, base, addr);
		}
	}
	
	public String toString()
	{
		return "[object DHS_YgTable]";
	}
}
