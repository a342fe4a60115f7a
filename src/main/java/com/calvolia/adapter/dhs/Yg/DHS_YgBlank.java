/*
 * Wraps a table Blank for script code, answering getText, getRowspan and getColspan from the
 * wrapped mBlank. mBlank is a public field set by whoever creates the wrapper; while it is null,
 * getText yields null and the two span queries leave the result slot unchanged.
 */
package com.calvolia.adapter.dhs.Yg;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;

import gallalix.project.insurance.plan.filter.table.Blank;

public class DHS_YgBlank extends JsObject
{
    public final static int ID_INIT_YgOption = 760000;
    public final static int ID_getText = ID_INIT_YgOption + 1;
    public final static int ID_getRowspan = ID_INIT_YgOption + 2;
    public final static int ID_getColspan = ID_INIT_YgOption + 3;

    public final static JsObject _PROTOTYPE = new JsObject(OBJECT_PROTOTYPE)
            .addNative("getText", ID_getText, 0)
            .addNative("getRowspan", ID_getRowspan, 0)
            .addNative("getColspan", ID_getColspan, 0);

    /**
     * Not set by the constructor, so it stays null until the creator assigns it.
     */
    public Blank mBlank;

    public DHS_YgBlank()
    {
        super(_PROTOTYPE);
    }

    @Override
    public String toString()
    {
        return "[object DHS_YgBlank]";
    }

    @Override
    public void evalNative(int sn, JsArray stack, int base, int size)
    {
        switch (sn)
        {
            // Script code cannot tell a missing Blank from a Blank whose text is null; both give
            // null.
            case ID_getText:
            {
                String text = null;
                if (mBlank != null)
                    text = mBlank.getText();
                stack.set(base, text);
                break;
            }

            // Spans go back boxed as Integer; with no Blank the slot at base keeps whatever it
            // held before the call.
            case ID_getRowspan:
            {
                if (mBlank != null)
                {
                    int rowspan = mBlank.getRowspan();
                    stack.set(base, Integer.valueOf(rowspan));
                }
                break;
            }

            case ID_getColspan:
            {
                if (mBlank != null)
                {
                    int colspan = mBlank.getColspan();
                    stack.set(base, Integer.valueOf(colspan));
                }
                break;
            }


            default:
                super.evalNative(sn, stack, base, size);
        }
    }
}
