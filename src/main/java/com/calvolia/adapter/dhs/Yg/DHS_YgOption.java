/*
 * Wraps a product Option for script code. getShow reads its display text, and the same wrapper is
 * what DHS_YgCommodity's setInput, setRank, setPay and setInsure unwrap through mOption.
 */
package com.calvolia.adapter.dhs.Yg;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;

import gallalix.project.insurance.product.Option;

public class DHS_YgOption extends JsObject
{
    public final static int ID_INIT_YgOption = 730000;
    public final static int ID_getShow = ID_INIT_YgOption + 1;

    public final static JsObject _PROTOTYPE = new JsObject(OBJECT_PROTOTYPE)
            .addNative("getShow", ID_getShow, 0);

    /**
     * Can be null, for example when DHS_YgInsurance wrapped a null entry of an option list;
     * getShow then gives null.
     */
    public Option mOption;

    public DHS_YgOption()
    {
        super(_PROTOTYPE);
    }

    @Override
    public String toString()
    {
        return "[object DHS_YgOption]";
    }

    @Override
    public void evalNative(int sn, JsArray stack, int base, int size)
    {
        switch (sn)
        {
            case ID_getShow:
            {
                // A missing Option and an Option with null display text both give null.
                String show = null;
                if (mOption != null)
                    show = mOption.getShow();
                stack.set(base, show);
                break;
            }

            default:
                super.evalNative(sn, stack, base, size);
        }
    }
}
