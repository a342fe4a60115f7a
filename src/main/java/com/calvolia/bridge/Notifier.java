package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;

/**
 * Holds two script callbacks, one for int events and one for string events; getInstance lazily
 * creates a shared instance, though the public constructor still allows more.
 */
public class Notifier extends JsObject {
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
                mg.a(_this, onIntEvent);
                break;
            }
            case 640001: {
                onIntEvent = (JsFunction) mg.e(_this);
                break;
            }
            case 640002: {
                mg.a(_this, onStringEvent);
                break;
            }
            case 640003: {
                onStringEvent = (JsFunction) mg.e(_this);
                break;
            }
            default:
                super.evalNative(code, mg, _this, level);
        }
    }

    public void fireIntEvent(int value) {
        // The scope is fetched again on every fire so the callback's this reflects the current
        // engine state.
        target = ScriptBridge.engine.processSrc((byte) '*', null, null, this, null);
        if (null != onIntEvent) {
            // Call frame layout: slots 0 and 1 hold the scope, slot 2 the function, slot 3 the
            // argument.
            JsArray data = new JsArray();
            data.a(0, target);
            data.a(1, target);
            data.a(2, onIntEvent);
            data.a(3, value);
            onIntEvent.a(data, 1, 2);
        }
    }

    public boolean fireStringEvent(String msg) {
        target = ScriptBridge.engine.processSrc((byte) '*', null, null, this, null);
        boolean cancelFlag = false;
        if (null != onStringEvent) {
            JsArray data = new JsArray();
            data.a(0, target);
            data.a(1, target);
            data.a(2, onStringEvent);
            data.a(3, msg);
            onStringEvent.a(data, 1, 2);
            // The handler's result (slot 1 after the call) is the cancel result; it stays false
            // when no handler is set.
            cancelFlag = data.a(1);
        }
        return cancelFlag;
    }

}
