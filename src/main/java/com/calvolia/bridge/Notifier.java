/*
 * Lets script code register two callbacks, one for integer events and one for string events, which
 * native code then fires. Codes 640000 to 640003 get and set the two handler fields. fireIntEvent
 * and fireStringEvent build an argument array and call whichever handler is set. getInstance
 * returns one lazily created shared instance, although the public constructor can still make
 * others.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;

public class Notifier extends JsObject {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static Notifier instance = null;

    public static Notifier getInstance() {
        if (null == instance) {
            instance = new Notifier();
        }
        return instance;
    }

    public Notifier() {
        super(PROTOTYPE);
    }

    public static final JsObject PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE);

    private Object target = null;
    private JsFunction onIntEvent = null;
    private JsFunction onStringEvent = null;

    @Override
    public void evalNative(int code, JsArray mg, int _this, int level) {
        switch (code) {
            case 640000: {
                mg.set(_this, onIntEvent);
                break;
            }
            case 640001: {
                // A null value clears the handler; any other value that is not a JsFunction makes
                // this cast throw ClassCastException.
                onIntEvent = (JsFunction) mg.getObject(_this);
                break;
            }
            case 640002: {
                mg.set(_this, onStringEvent);
                break;
            }
            case 640003: {
                onStringEvent = (JsFunction) mg.getObject(_this);
                break;
            }
            default:
                super.evalNative(code, mg, _this, level);
        }
    }

    public void fireIntEvent(int value) {
        // The scope object is rebuilt from this on every fire, even when no handler is set, so
        // target reflects the latest call.
        target = ScriptBridge.engine.processSrc((byte) '*', null, null, this, null);
        if (null != onIntEvent) {
            // Slots 0 and 1 hold the scope, slot 2 holds the function and slot 3 holds the single
            // argument.
            JsArray data = new JsArray();
            data.set(0, target);
            data.set(1, target);
            data.set(2, onIntEvent);
            data.set(3, value);
            onIntEvent.call(data, 1, 2);
        }
    }

    public boolean fireStringEvent(String msg) {
        target = ScriptBridge.engine.processSrc((byte) '*', null, null, this, null);
        boolean cancelFlag = false;
        if (null != onStringEvent) {
            JsArray data = new JsArray();
            data.set(0, target);
            data.set(1, target);
            data.set(2, onStringEvent);
            data.set(3, msg);
            onStringEvent.call(data, 1, 2);
            // The handler's result (slot 1 after the call) is the cancel result; it stays false
            // when no handler is set.
            cancelFlag = data.getBoolean(1);
        }
        return cancelFlag;
    }

}
