/*
 * Passes list item clicks to a script onclick handler. Script reads the handler with code 560003
 * and sets it with code 560004. dispatchItem passes the selected item and a type string to that
 * handler. The constructor records the newest instance in the static field instance.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.dhs.DHS_DataSet;

public class PhoneBook extends JsObject {

    protected static PhoneBook instance = null;

    public PhoneBook() {

        // Takes DHS_DataSet's prototype, not the PROTOTYPE declared below.
        super(DHS_DataSet._PROTOTYPE);
        instance = this;
    }

    public static final JsObject PROTOTYPE = new JsObject(
            JsObject.OBJECT_PROTOTYPE).addNative("dataset", 560001,
            -1).addNative("item", 560005, -1).addNative("onclick", 560003,
            -1);

    /**
     * Field initializers run after the super call, so this is already set when the call scope is
     * built.
     */
    protected Object target = ScriptBridge.engine.processSrc((byte) '*', null, null, this, null);
    public JsFunction onclickHandler = null;

    @Override
    public void evalNative(int code, JsArray mg, int _this, int level) {
        switch (code) {
            case 560003: {
                mg.set(_this, onclickHandler);
                break;
            }
            case 560004: {
                onclickHandler = (JsFunction) mg.getObject(_this);
                break;
            }
            // Unknown codes are passed to super.
            default:
                super.evalNative(code, mg, _this, level);
        }

    }

    /**
     * Does nothing when no handler is set; otherwise slot 3 carries selected and slot 4 carries
     * tpye.
     */
    public void dispatchItem(Object selected, String tpye) {
        if (onclickHandler != null) {
            JsArray mgs = new JsArray();
            mgs.set(0, target);
            mgs.set(1, target);
            mgs.set(2, onclickHandler);
            mgs.set(3, selected);
            mgs.set(4, tpye);
            onclickHandler.call(mgs, 1, 2);
        }
    }

    @Override
    public String toString() {
        return "[object PhoneBook]";
    }
}
