/*
 * Lets script code build a Plan and work with its commodities. The call numbered ID_INIT_YgPlan
 * builds mPlan from two DHS_YgTestCustomer wrappers, and the other calls act only once mPlan is
 * set. newCommodity adds a commodity for a DHS_YgProduct, optionally tied to an existing
 * DHS_YgCommodity; size and getCommodity read commodities back; filtrate, check and format turn
 * plan results into arrays of table, text and rule wrappers. Each returned Commodity is put in a
 * new DHS_YgCommodity on every call.
 */
package com.calvolia.adapter.dhs.Yg;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;

import java.util.List;

import gallalix.project.insurance.plan.Commodity;
import gallalix.project.insurance.plan.Plan;
import gallalix.project.insurance.plan.filter.table.Table;
import gallalix.project.insurance.product.attachment.table.TableText;
import gallalix.project.insurance.product.rule.Rule;

public class DHS_YgPlan extends JsObject {
    public static final int ID_INIT_YgPlan = 700000;
    public static final int ID_newCommodity = ID_INIT_YgPlan + 1;
    public static final int ID_size = ID_INIT_YgPlan + 2;
    public static final int ID_getCommodity = ID_INIT_YgPlan + 3;
    public static final int ID_filtrate = ID_INIT_YgPlan + 4;
    public static final int ID_check = ID_INIT_YgPlan + 5;
    public static final int ID_format = ID_INIT_YgPlan + 6;

    public static final JsObject _PROTOTYPE = new JsObject(OBJECT_PROTOTYPE)
            .addNative("newCommodity", ID_newCommodity, 1)
            .addNative("size", ID_size, 0)
            .addNative("getCommodity", ID_getCommodity, 1)
            .addNative("filtrate", ID_filtrate, 1)
            .addNative("check", ID_check, 0)
            .addNative("format", ID_format, 0);

    /**
     * Null until the ID_INIT_YgPlan call gets two customer wrappers; while null, size and
     * getCommodity write nothing, newCommodity gives null and the list calls give empty arrays.
     */
    public Plan mPlan = null;

    public DHS_YgPlan() {
        super(_PROTOTYPE);
    }

    @Override
    public String toString() {
        return "[object DHS_YgPlan]";
    }

    @Override
    public void evalNative(int sn, JsArray stack, int base, int size) {
        switch (sn) {
            case ID_INIT_YgPlan: {
                // The arguments at base+2 and base+3 go to new Plan as customer and holder, in
                // that order. If either is not a DHS_YgTestCustomer, mPlan keeps its old value,
                // yet this object is still returned.
                Object obj1 = stack.getObject(base + 2);
                Object obj2 = stack.getObject(base + 3);
                if (obj1 instanceof DHS_YgTestCustomer && obj2 instanceof  DHS_YgTestCustomer){
                    DHS_YgTestCustomer customer = (DHS_YgTestCustomer) obj1;
                    DHS_YgTestCustomer holder = (DHS_YgTestCustomer) obj2;
                    mPlan = new Plan(customer.mTestCustomer, holder.mTestCustomer);
                }
                stack.set(base, this);
                break;
            }
            case ID_newCommodity: {
                DHS_YgCommodity dhs_commodity = null;
                if (mPlan != null) {
                    // size selects the form: with one argument it is a DHS_YgProduct; with two,
                    // the first must be the master DHS_YgCommodity and the second the product. Any
                    // other count, a wrong type or a null Commodity from the plan gives null.
                    if (size == 1) {
                        Object obj = stack.getObject(base + 2);
                        if (obj instanceof DHS_YgProduct) {
                            DHS_YgProduct product = (DHS_YgProduct) obj;
                            Commodity commodity = mPlan.newCommodity(product.mProduct);
                            if (commodity != null) {
                                dhs_commodity = new DHS_YgCommodity();
                                dhs_commodity.mCommodity = commodity;
                            }
                        }
                    } else if (size == 2) {
                        Object obj1 = stack.getObject(base + 2);
                        Object obj2 = stack.getObject(base + 3);
                        if (obj2 instanceof DHS_YgProduct && obj1 instanceof DHS_YgCommodity) {
                            DHS_YgCommodity masterCommodity = (DHS_YgCommodity) obj1;
                            DHS_YgProduct product = (DHS_YgProduct) obj2;
                            Commodity commodity = mPlan.newCommodity(masterCommodity.mCommodity, product.mProduct);
                            if (commodity != null) {
                                dhs_commodity = new DHS_YgCommodity();
                                dhs_commodity.mCommodity = commodity;
                            }
                        }
                    }
                }
                stack.set(base, dhs_commodity);
                break;
            }
            case ID_size: {
                if (mPlan != null) {
                    // Named size2 because size already holds the argument count of this call.
                    int size2 = mPlan.size();
                    stack.set(base, Integer.valueOf(size2));
                }
                break;
            }
            case ID_getCommodity: {
                if (mPlan != null) {
                    // The index from base+2 is passed to the plan unchanged; a null Commodity
                    // comes back as null.
                    int index = stack.getInt(base + 2);
                    Commodity commodity = mPlan.getCommodity(index);
                    DHS_YgCommodity dhs_commodity = null;
                    if (commodity != null) {
                        dhs_commodity = new DHS_YgCommodity();
                        dhs_commodity.mCommodity = commodity;
                    }
                    stack.set(base, dhs_commodity);
                }
                break;
            }
            case ID_filtrate: {
                // Always answers an array: empty with no plan, no item or no tables, and null
                // tables are skipped so the array stays dense.
                JsArray result = new JsArray();
                if (mPlan != null) {
                        String item = stack.getString(base + 2);
                    if (item != null){
                        // The item argument is used as the filter id; one with no plan filter
                        // gives an empty list.
                        List<Table> tables = (List<Table>) mPlan.filtrate(item);
                        if (tables != null && !tables.isEmpty()){
                            for (int i = 0; i < tables.size(); i++){
                                Table table = tables.get(i);
                                if (table != null){
                                    DHS_YgTable dhs_YgTable = new DHS_YgTable();
                                    dhs_YgTable.mTable = table;
                                    int index = result.size();
                                    result.set(index, dhs_YgTable);
                                }
                            }
                        }
                    }
                }
                stack.set(base, result);
                break;
            }
            case ID_check: {
                JsArray result = new JsArray();
                if (mPlan != null) {
                    // Rules for the whole plan, wrapped the same way as DHS_YgCommodity.check does
                    // for one commodity.
                    List<Rule> rules = mPlan.check();
                    if (rules != null && !rules.isEmpty()) {
                        for (int i = 0; i < rules.size(); i++) {
                            Rule rule = rules.get(i);
                            if (rule != null) {
                                DHS_YgRule dhs_YgRule = new DHS_YgRule();
                                dhs_YgRule.mRule = rule;
                                int index = result.size();
                                result.set(index, dhs_YgRule);
                            }
                        }
                    }
                }
                stack.set(base, result);
                break;
            }
            case ID_format: {
                JsArray result = new JsArray();
                if (mPlan != null) {
                    // The id comes from base+2; a null id gives an empty array.
                    String id = stack.getString(base + 2);
                    if (id != null) {
                        List<?> lists = (List<?>) mPlan.format(id);
                        if (lists != null && !lists.isEmpty()) {
                            for (int i = 0; i < lists.size(); i++) {
                                Object object = lists.get(i);
                                if (object != null) {
                                    // Only Table and TableText entries are kept, each in its own
                                    // wrapper type and in list order.
                                    if (object instanceof Table){
                                        DHS_YgTable dhs_YgTable = new DHS_YgTable();
                                        dhs_YgTable.mTable = (Table)object;
                                        int index = result.size();
                                        result.set(index, dhs_YgTable);
                                    } else if (object instanceof TableText){
                                        DHS_YgTableText dhs_YgTableText = new DHS_YgTableText();
                                        dhs_YgTableText.mTableText = (TableText)object;
                                        int index = result.size();
                                        result.set(index, dhs_YgTableText);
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
