/*
 * Wraps a plan Input so script code can read its description through getDesc; DHS_YgCommodity
 * creates these for getRank and sets mInput.
 */
package com.calvolia.adapter.dhs.Yg;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;

import gallalix.project.insurance.plan.Input;

public class DHS_YgInput extends JsObject
{
    public final static int ID_INIT_YgOption = 740000;
    public final static int ID_getDesc = ID_INIT_YgOption + 1;

    public final static JsObject _PROTOTYPE = new JsObject(OBJECT_PROTOTYPE)
            .addNative("getDesc", ID_getDesc, 0);

    /**
     * Assigned by the creator after construction.
     */
    public Input mInput;

    public DHS_YgInput()
    {
        super(_PROTOTYPE);
    }

    @Override
    public String toString()
    {
        return "[object DHS_YgInput]";
    }

    @Override
    public void evalNative(int sn, JsArray stack, int base, int size)
    {
        switch (sn)
        {
            case ID_getDesc:
            {
                // Null both when no Input is set and when the Input has no description.
                String desc = null;
                if (mInput != null)
                    desc = mInput.getDesc();
                stack.set(base, desc);
                break;
            }

            default:
                super.evalNative(sn, stack, base, size);
        }
    }
}
