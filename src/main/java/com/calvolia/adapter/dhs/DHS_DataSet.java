/*
 * Wraps an Android Cursor for script code and reports row and column counts and string values by
 * row and column index or by column name. Each value read moves the cursor to the requested row
 * and then back to the first row, so no read depends on where an earlier read left it. Reads that
 * fail their checks return an empty string instead of throwing.
 */
package com.calvolia.adapter.dhs;

import android.database.Cursor;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.engine.StringUtil;

public class DHS_DataSet extends JsObject {

    public static final int ID_INIT = 560000;
    public static final int ID_ROWS = 560001;
    public static final int ID_COLS = 560002;
    public static final int ID_GETVALUE = 560003;
    public static final int ID_GETVALUEBYCOL = 560004;
    /**
     * ID_INIT is not among the natives added here and has no case in evalNative, so calling it
     * does nothing.
     */
    public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE)
            .addNative("rows", ID_ROWS, -1)
            .addNative("cols", ID_COLS, -1)
            .addNative("getValue", ID_GETVALUE, 2)
            .addNative("getValueByCol", ID_GETVALUEBYCOL, 2);
    public Cursor cursor = null;

    public DHS_DataSet(Cursor cursor) {
        super(_PROTOTYPE);
        this.cursor = cursor;
    }

    @Override
    public void evalNative(int id, final JsArray _ebx, final int base, final int argCount) {
        switch (id) {
            case ID_ROWS: {
                _ebx.set(base, Integer.valueOf(getCusorRows()));
                break;
            }
            case ID_COLS: {
                _ebx.set(base, Integer.valueOf(getCusorCols()));
                break;
            }
            case ID_GETVALUE: {
                int row = _ebx.getInt(base + 2);
                int col = _ebx.getInt(base + 3);
                String value = "";
                // The value stays "" when the StringUtil.isEmpty checks reject the row or column.
                if (!StringUtil.isEmpty(row) && !StringUtil.isEmpty(col)) {
                    value = getFieldValueByCoord(row, col);
                }
                _ebx.set(base, value);
                break;
            }
            case ID_GETVALUEBYCOL: {
                String value = "";
                int row = _ebx.getInt(base + 2);
                String col = _ebx.getString(base + 3);
                // The column name is matched without regard to case in getValueByCol before the
                // lookup.
                if (!StringUtil.isEmpty(row) && !StringUtil.isEmpty((Object) col)) {
                    value = getValueByCol(row, col);
                }
                _ebx.set(base, value);
                break;
            }
        }
    }

    @Override
    public String toString() {
        return "[object DataSet]";
    }

    public int getCusorRows() {
        return cursor.getCount();
    }

    public int getCusorCols() {
        return cursor.getColumnCount();
    }

    /**
     * moveToPosition returns false for a row outside the cursor's range, which leaves the value
     * empty; with 3 rows, row 5 gives "". moveToFirst then runs whether or not the move succeeded.
     */
    public String getFieldValueByCoord(int rows, int cols) {
        String value = "";
        if (!StringUtil.isEmpty(rows) && !StringUtil.isEmpty(cols)) {
            if (!StringUtil.isEmpty(cursor) && cursor.getCount() > 0) {
                if (cursor.moveToPosition(rows)) {
                    value = cursor.getString(cols);
                }
                cursor.moveToFirst();
            }
        }
        return value;
    }

    /**
     * Finds the stored spelling of the column name without regard to case. With columns ["Name",
     * "Age"], "name" becomes "Name" and resolves to index 0. A name with no match is passed on
     * unchanged, and getColumnIndex returns -1 for it.
     */
    public String getValueByCol(int row, String col) {
        String[] colNames = cursor.getColumnNames();
        if (!StringUtil.isEmpty(colNames)) {
            for (int i = 0; i < colNames.length; i++) {
                if (colNames[i].equalsIgnoreCase(col)) {
                    col = colNames[i];
                    break;
                }
            }

        }
        int colIndex = cursor.getColumnIndex(col);
        return getFieldValueByCoord(row, colIndex);
    }
}
