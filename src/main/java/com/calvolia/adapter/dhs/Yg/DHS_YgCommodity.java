/*
 * Lets script code drive one plan Commodity through the wrapped mCommodity: setting inputs,
 * amount, quantity, premium, rank, pay, insure and integer values, and reading results back.
 * Option arguments must be DHS_YgOption wrappers, whose mOption is handed to the commodity; any
 * other object is ignored and the setter answers false. Query results are wrapped anew on each
 * call, as DHS_YgInsurance, DHS_YgInput, DHS_YgTable, DHS_YgTableText or DHS_YgRule, and lists
 * come back as JsArray objects. DHS_YgPlan fills mCommodity in newCommodity and getCommodity;
 * until it is set, no native call here writes anything.
 */
package com.calvolia.adapter.dhs.Yg;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;

import java.util.List;

import gallalix.project.insurance.plan.Commodity;
import gallalix.project.insurance.plan.Input;
import gallalix.project.insurance.plan.filter.table.Table;
import gallalix.project.insurance.product.Insurance;
import gallalix.project.insurance.product.attachment.table.TableText;
import gallalix.project.insurance.product.rule.Rule;

public class DHS_YgCommodity extends JsObject {
    public final static int ID_INIT_IDCommodity = 690000;
    public final static int ID_getProduct = ID_INIT_IDCommodity + 1;
    public final static int ID_setInput = ID_INIT_IDCommodity + 2;
    public final static int ID_setAmount = ID_INIT_IDCommodity + 3;
    public final static int ID_getAmount = ID_INIT_IDCommodity + 4;
    public final static int ID_setQuantity = ID_INIT_IDCommodity + 5;
    public final static int ID_getQuantity = ID_INIT_IDCommodity + 6;
    public final static int ID_setPremium = ID_INIT_IDCommodity + 7;
    public final static int ID_getPremium = ID_INIT_IDCommodity + 8;
    public final static int ID_getRank = ID_INIT_IDCommodity + 9;
    public final static int ID_setPay = ID_INIT_IDCommodity + 10;
    public final static int ID_setInsure = ID_INIT_IDCommodity + 11;
    public final static int ID_setValue = ID_INIT_IDCommodity + 12;
    public final static int ID_setRank = ID_INIT_IDCommodity + 13;
    public final static int ID_filtrate = ID_INIT_IDCommodity + 14;
    public final static int ID_check = ID_INIT_IDCommodity + 15;
    public final static int ID_format = ID_INIT_IDCommodity + 16;

    public final static JsObject _PROTOTYPE = new JsObject(OBJECT_PROTOTYPE)
            .addNative("getProduct", ID_getProduct, 0)
            .addNative("setInput", ID_setInput, 2)
            .addNative("setAmount", ID_setAmount, 1)
            .addNative("getAmount", ID_getAmount, 0)
            .addNative("setQuantity", ID_setQuantity, 1)
            .addNative("getQuantity", ID_getQuantity, 0)
            .addNative("setPremium", ID_setPremium, 1)
            .addNative("getPremium", ID_getPremium, 0)
            .addNative("getRank", ID_getRank, 0)
            .addNative("setRank", ID_setRank, 1)
            .addNative("setPay", ID_setPay, 1)
            .addNative("setInsure", ID_setInsure, 1)
            .addNative("setValue", ID_setValue, 2)
            .addNative("filtrate", ID_filtrate, 1)
            .addNative("check", ID_check, 1)
            .addNative("format", ID_format, 1);

    /**
     * While null, every native call returns without touching the stack, including the numbers that
     * would otherwise fall through to JsObject.
     */
    public Commodity mCommodity = null;

    public DHS_YgCommodity() {
        super(_PROTOTYPE);
    }

    @Override
    public String toString() {
        return "[object DHS_YgCommodity]";
    }

    @Override
    public void evalNative(int sn, JsArray stack, int base, int size) {
        // The null check wraps the whole switch, so the default branch to super.evalNative is
        // skipped as well.
        if (mCommodity != null) {
            switch (sn) {
                case ID_getProduct: {
                    // Null when the commodity has no product; otherwise a new DHS_YgInsurance on
                    // every call, so two calls never return the same script object.
                    DHS_YgInsurance insurance = null;
                    Insurance product = mCommodity.getProduct();
                    if (product != null) {
                        insurance = new DHS_YgInsurance();
                        insurance.mInsurance = product;
                    }
                    stack.set(base, insurance);
                    break;
                }
                case ID_setInput: {
                    boolean ret = false;
                    // Key comes from base+2 and the option from base+3; the answer is false unless
                    // both are present and the option is a DHS_YgOption.
                    String key = stack.getString(base + 2);
                    Object o = stack.getObject(base + 3);
                    if (key != null && o != null) {
                        if (o instanceof DHS_YgOption) {
                            DHS_YgOption tmp_Option = (DHS_YgOption) o;
                            mCommodity.setInput(key, tmp_Option.mOption);
                            ret = true;
                        }
                    }
                    stack.set(base, Boolean.valueOf(ret));
                    break;
                }
                case ID_setAmount: {
                    // The amount is read as a double and the setter answers true whatever the
                    // value.
                    double amount = stack.getNumber(base + 2);
                    mCommodity.setAmount(amount);
                    stack.set(base, Boolean.valueOf(true));
                    break;
                }
                case ID_getAmount: {
                    double amount = mCommodity.getAmount();
                    stack.set(base, Double.valueOf(amount));
                    break;
                }
                case ID_setQuantity: {
                    // The quantity is read as an int, and the setter answers true whatever the
                    // value.
                    int quantity = stack.getInt(base + 2);
                    mCommodity.setQuantity(quantity);
                    stack.set(base, Boolean.valueOf(true));
                    break;
                }
                case ID_getQuantity: {
                    int quantity = mCommodity.getQuantity();
                    // The int quantity is returned boxed as a Double, the same form the amount and
                    // premium use.
                    stack.set(base, Double.valueOf(quantity));
                    break;
                }
                case ID_setPremium: {
                    // Premium follows the amount pattern: read as a double, answered with true.
                    double premium = stack.getNumber(base + 2);
                    mCommodity.setPremium(premium);
                    stack.set(base, Boolean.valueOf(true));
                    break;
                }
                case ID_getPremium: {
                    double premium = mCommodity.getPremium();
                    stack.set(base, Double.valueOf(premium));
                    break;
                }
                case ID_getRank: {
                    DHS_YgInput input = null;
                    // Null when the commodity has no rank input; otherwise a new DHS_YgInput
                    // wrapping it.
                    Input rank = mCommodity.getRank();
                    if (rank != null) {
                        input = new DHS_YgInput();
                        input.mInput = rank;
                    }
                    stack.set(base, input);
                    break;
                }
                case ID_setRank: {
                    // The rank is applied only for a DHS_YgOption argument, and in either case the
                    // amount is read after that step, so script code sees the amount as it stands
                    // after setRank.
                    Object o = stack.getObject(base + 2);
                    if (o != null) {
                        if (o instanceof DHS_YgOption) {
                            DHS_YgOption tmp_Option = (DHS_YgOption) o;
                            mCommodity.setRank(tmp_Option.mOption);
                        }
                    }
                    stack.set(base, Boolean.valueOf(false));
                    // the result slot ends up holding the current amount
                    stack.set(base, Double.valueOf(mCommodity.getAmount()));
                    break;
                }
                case ID_setPay: {
                    // setPay and setInsure follow the setInput rule: true only when a DHS_YgOption
                    // was passed and handed to the commodity.
                    boolean ret = false;
                    Object o = stack.getObject(base + 2);
                    if (o != null) {
                        if (o instanceof DHS_YgOption) {
                            DHS_YgOption tmp_Option = (DHS_YgOption) o;
                            mCommodity.setPay(tmp_Option.mOption);
                            ret = true;
                        }
                    }
                    stack.set(base, Boolean.valueOf(ret));
                    break;
                }
                case ID_setInsure: {
                    boolean ret = false;
                    Object o = stack.getObject(base + 2);
                    if (o != null) {
                        if (o instanceof DHS_YgOption) {
                            DHS_YgOption tmp_Option = (DHS_YgOption) o;
                            mCommodity.setInsure(tmp_Option.mOption);
                            ret = true;
                        }
                    }
                    stack.set(base, Boolean.valueOf(ret));
                    break;
                }
                case ID_setValue: {
                    boolean ret = false;
                    String id = stack.getString(base + 2);
                    String value = stack.getString(base + 3);
                    if (id != null && value != null) {
                        // Value is a comma-separated list of integers, for example "1,2,3" becomes
                        // {1, 2, 3}. A non-numeric or empty element sets nothing and gives false.
                        String[] strValues = value.split(",");
                        // String.split drops trailing empty strings, so "1,2," still parses to {1,
                        // 2}, while "" splits into one empty element and gives false.
                        int[] intValues = new int[strValues.length];
                        // Every element is parsed before setValue runs, so one bad element leaves
                        // the commodity unchanged.
                        try {
                            for (int i = 0; i < intValues.length; i++) {
                                intValues[i] = Integer.parseInt(strValues[i]);
                            }
                            mCommodity.setValue(id, intValues);
                            ret = true;
                        } catch (NumberFormatException e) {
                        }
                    }
                    stack.set(base, Boolean.valueOf(ret));
                    break;
                }
                case ID_filtrate: {
                    // Each non-null Table is wrapped and appended at result.size(), so null
                    // entries leave no gaps: three tables with the middle one null give a
                    // two-element array.
                    JsArray result = new JsArray();
                    String id = stack.getString(base + 2);
                    if (id != null) {
                        List<Table> tables = (List<Table>) mCommodity.filtrate(id);
                        if (!tables.isEmpty()) {
                            for (int i = 0; i < tables.size(); i++) {
                                Table table = tables.get(i);
                                if (table != null) {
                                    DHS_YgTable dhs_table = new DHS_YgTable();
                                    dhs_table.mTable = table;
                                    int index = result.size();
                                    result.set(index, dhs_table);
                                }
                            }
                        }
                    }
                    stack.set(base, result);
                    break;
                }
                case ID_check: {
                    // Rules from check() are wrapped as DHS_YgRule; a null or empty list gives an
                    // empty array, never null.
                    JsArray result = new JsArray();
                    if (mCommodity != null) {
                        List<Rule> rules = mCommodity.check();
                        if (rules != null && !rules.isEmpty()) {
                            for (int i = 0; i < rules.size(); i++) {
                                Rule rule = rules.get(i);
                                if (rule != null) {
                                    DHS_YgRule dhs_rule = new DHS_YgRule();
                                    dhs_rule.mRule = rule;
                                    int index = result.size();
                                    result.set(index, dhs_rule);
                                }
                            }
                        }
                    }
                    stack.set(base, result);
                    break;
                }
                case ID_format: {
                    // format returns a plain Object; only a List is walked, and in it only Table
                    // and TableText entries are kept, each in its own wrapper type and in list
                    // order, so anything else gives an empty or shorter array.
                    JsArray result = new JsArray();
                    if (mCommodity != null) {
                        String id = stack.getString(base + 2);
                        if (id != null) {
                            Object o = mCommodity.format(id);
                            if (o != null && o instanceof List<?>) {
                                List<?> lists = (List<?>) o;
                                if (lists != null && !lists.isEmpty()) {
                                    for (int i = 0; i < lists.size(); i++) {
                                        Object object = lists.get(i);
                                        if (object != null) {
                                            if (object instanceof Table) {
                                                DHS_YgTable dhs_Ygtable = new DHS_YgTable();
                                                dhs_Ygtable.mTable = (Table)object;
                                                int index = result.size();
                                                result.set(index, dhs_Ygtable);
                                            } else if (object instanceof TableText) {
                                                DHS_YgTableText dhs_Ygtabletext = new DHS_YgTableText();
                                                dhs_Ygtabletext.mTableText = (TableText)object;
                                                int index = result.size();
                                                result.set(index, dhs_Ygtabletext);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    stack.set(base, result);
                    break;
                }
                default:
                    super.evalNative(sn, stack, base, size);
            }
        }
    }
}
