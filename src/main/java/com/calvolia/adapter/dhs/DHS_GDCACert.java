/*
 * Exposes a certificate list to script code. ShowCertList reads a certificate path, a password and
 * a host, and passes them with this object to PlatformUtil2.startGdcaCert. onResult passes two
 * strings to the script function registered through ID_SET_ONRESULT, with the window captured at
 * registration as its receiver, so the handler has to be set before results arrive.
 */
package com.calvolia.adapter.dhs;

import android.util.Log;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.bridge.ScriptBridge;

public class DHS_GDCACert extends JsObject{
    public static final int ID_INIT_GDCAcert = 800000;
    public static final int ID_ShowCertList = 800001;
    public static final int ID_ONRESULT = 800002;
    public static final int ID_SET_ONRESULT = 800003;

    public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE)
            .addNative("ShowCertList", ID_ShowCertList, 2)
            .addNative("OnResult", ID_ONRESULT, -1);

    private Object window = null;
    private JsFunction mOnResult = null;



    public DHS_GDCACert() {
        super(_PROTOTYPE);
    }
    @Override
    public void evalNative(int id, JsArray _ebx, int base, int argCount) {

        switch (id) {

            case ID_ShowCertList: {
                String certPath = _ebx.getString(base + 2);
                String password = _ebx.getString(base + 3);
                String strHost = _ebx.getString(base + 4);

                PlatformUtil2.startGdcaCert(this, certPath, password, strHost);
                break;
            }

            case ID_ONRESULT: {
                _ebx.set(base, mOnResult);
                break;
            }

            case ID_SET_ONRESULT:
                // The window is captured when the handler is registered and is reused for every
                // later onResult call.
                window = ScriptBridge.engine.processSrc((byte) 42, null, null, this, null);
                mOnResult = (JsFunction) _ebx.getObject(base);
                break;

            default: {
                super.evalNative(id, _ebx, base, argCount);
                break;
            }

        }
    }

    /**
     * Frame slots 0 and 1 hold the window, slot 2 the function and slots 3 and 4 the result and
     * the description. The log line is written only after the script call returns.
     */
    public void onResult(String result, String desc) {
        if (mOnResult != null) {
            JsArray _ebx = new JsArray();
            _ebx.set(0, window);
            _ebx.set(1, window);
            _ebx.set(2, mOnResult);
            _ebx.set(3, result);
            _ebx.set(4, desc);
            mOnResult.call(_ebx, 1, 2);
            Log.v("GDCA", "OnResultEnd");
        }
    }
}
