/*
 * Gives script code read access to an insurance product through the wrapped mInsurance: its id,
 * main flag, names, option types, purchase, the options of one type and its rider list. Nested
 * values are wrapped on each call, a Purchase as DHS_YgPurchase and each Option as DHS_YgOption,
 * the latter being the type DHS_YgCommodity's setters accept. Lists are copied element by element
 * into new JsArray objects. With mInsurance null each native call here returns without writing a
 * result, while numbers not handled here go to JsObject.
 */
package com.calvolia.adapter.dhs.Yg;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;

import java.util.List;

import gallalix.project.insurance.product.Insurance;
import gallalix.project.insurance.product.Option;
import gallalix.project.insurance.product.Purchase;

public class DHS_YgInsurance extends JsObject
{
    public final static int ID_INIT_IDInsurance = 670000;
    public final static int ID_getID = ID_INIT_IDInsurance + 1;
    public final static int ID_isMain = ID_INIT_IDInsurance + 2;
    public final static int ID_getName = ID_INIT_IDInsurance + 3;
    public final static int ID_getOptionType = ID_INIT_IDInsurance + 4;
    public final static int ID_getPurchase = ID_INIT_IDInsurance + 5;
    public final static int ID_getOptionList = ID_INIT_IDInsurance + 6;
    public final static int ID_getAbbrName = ID_INIT_IDInsurance + 7;
    public final static int ID_getRiderList = ID_INIT_IDInsurance + 8;

    public final static JsObject _PROTOTYPE = new JsObject(OBJECT_PROTOTYPE)
            .addNative("getID", ID_getID, 0)
            .addNative("isMain", ID_isMain, 0)
            .addNative("getName", ID_getName, 0)
            .addNative("getOptionType", ID_getOptionType, 0)
            .addNative("getPurchase", ID_getPurchase, 0)
            .addNative("getOptionList", ID_getOptionList, 1)
            .addNative("getAbbrName", ID_getAbbrName, 0)
            .addNative("getRiderList", ID_getRiderList, 0);

    /**
     * Assigned by the creator, for example DHS_YgCommodity.getProduct; the constructor leaves it
     * null.
     */
    public Insurance mInsurance;

    public DHS_YgInsurance()
    {
        super(_PROTOTYPE);
    }

    @Override
    public String toString()
    {
        return "[object DHS_YgInsurance]";
    }

    @Override
    public void evalNative(int sn, JsArray stack, int base, int size)
    {
        switch (sn)
        {
            case ID_getID:
            {
                if (mInsurance != null)
                {
                    String id = mInsurance.getId();
                    stack.set(base, id);
                }
                break;
            }

            case ID_isMain:
            {
                if (mInsurance != null)
                {
                    boolean isMain = mInsurance.isMain();
                    stack.set(base, Boolean.valueOf(isMain));
                }
                break;
            }

            case ID_getName:
            {
                if (mInsurance != null)
                {
                    String name = mInsurance.getName();
                    stack.set(base, name);
                }
                break;
            }

            case ID_getAbbrName:
            {
                if (mInsurance != null)
                {
                    String name = mInsurance.getAbbrName();
                    stack.set(base, name);
                }
                break;
            }

            case ID_getOptionType:
            {
                if (mInsurance != null)
                {
                    // Option type strings are copied in order; each one can then be passed to
                    // getOptionList.
                    List<String> list = mInsurance.getOptionType();
                    JsArray result = new JsArray();
                    for (int i = 0; i < list.size(); i++)
                    {
                        result.set(result.size(), list.get(i));
                    }
                    stack.set(base, result);
                }
                break;
            }

            case ID_getPurchase:
            {
                if (mInsurance != null)
                {
                    Purchase purchase = mInsurance.getPurchase();
                    // Inside this branch null means the product has no purchase, whereas a missing
                    // product leaves the slot untouched.
                    DHS_YgPurchase dhs_purchase = null;
                    if (purchase != null)
                    {
                        dhs_purchase = new DHS_YgPurchase();
                        dhs_purchase.mPurchase = purchase;
                    }
                    stack.set(base, dhs_purchase);
                }
                break;
            }

            case ID_getOptionList:
            {
                if (mInsurance != null)
                {
                    // The option type comes from base+2; a null type gives an empty array.
                    String optionType = stack.getString(base + 2);
                    JsArray result = new JsArray();
                    if (optionType != null)
                    {
                        List<Option> optionList = mInsurance.getOptionList(optionType);
                        // Every element of the list, null included, gets its own DHS_YgOption, so
                        // indices in the array match the product's list.
                        for (int i = 0; i < optionList.size(); i++)
                        {
                            DHS_YgOption dhs_option = new DHS_YgOption();
                            dhs_option.mOption = optionList.get(i);
                            int index = result.size();
                            result.set(index, dhs_option);
                        }
                    }
                    stack.set(base, result);
                }
                break;
            }

            case ID_getRiderList:
            {
                if (mInsurance != null)
                {
                    JsArray result = new JsArray();
                    if (result != null)
                    {
                        // A null rider list gives an empty array rather than null.
                        List<String> list = mInsurance.getRiderList();
                        if (list != null)
                        {
                            for (int i = 0; i < list.size(); i++)
                            {
                                String str = list.get(i);
                                int index = result.size();
                                result.set(index, str);
                            }
                        }
                        stack.set(base, result);
                    }
                }
                break;
            }


            default:
                super.evalNative(sn, stack, base, size);
        }
    }

}
