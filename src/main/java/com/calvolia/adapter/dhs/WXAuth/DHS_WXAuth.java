/*
 * Lets script code start a login through PlatformUtil2.startWxLogin and receive its result through
 * a stored script callback. The auth call passes its three string arguments and this object to
 * startWxLogin, and returns that call's boolean. The callback is stored, together with a value
 * taken from the script engine, by the ID_SET_didAuthed call and read back by didAuthed. onResult
 * invokes the callback with four result strings, so the callback has to be stored before onResult
 * runs or the result is dropped.
 */
package com.calvolia.adapter.dhs.WXAuth;

import android.util.Log;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.bridge.ScriptBridge;

public class DHS_WXAuth extends JsObject
{
    /**
     * Native method numbers are this class's base plus a small offset; evalNative dispatches on
     * them, and numbers it does not handle go on to JsObject.
     */
    public final static int ID_INIT_WXAuth = 810000;
    public final static int ID_auth = ID_INIT_WXAuth + 1;
    public final static int ID_didAuthed = ID_INIT_WXAuth + 2;
    public final static int ID_SET_didAuthed = ID_INIT_WXAuth + 3;
    /**
     * auth is registered with three arguments, matching the three strings read from base+2 to
     * base+4; didAuthed is registered with -1 as its argument count.
     */
    public final static JsObject _PROTOTYPE = new JsObject(OBJECT_PROTOTYPE)
            .addNative("auth", ID_auth, 3)
            .addNative("didAuthed", ID_didAuthed, -1);

    /**
     * Taken from the script engine each time a callback is stored; onResult puts it in the first
     * two slots of the call frame it builds.
     */
    private Object window = null;

    /**
     * Script callback for the result; null until stored, and while null onResult does nothing.
     */
    private JsFunction mOnResult = null;

    public DHS_WXAuth()
    {
        super(_PROTOTYPE);
    }

    @Override
    public void evalNative(int sn, JsArray stack, int base, int size)
    {
        switch (sn)
        {
            case ID_auth:
            {
                // Arguments start at base+2, and the value written at base is the boolean that
                // startWxLogin returns.
                String appid = stack.getString(base + 2);
                String deviceid = stack.getString(base + 3);
                String uniqueid = stack.getString(base + 4);
                boolean flag = PlatformUtil2.startWxLogin(this, appid, deviceid, uniqueid);
                stack.set(base, Boolean.valueOf(flag));
                break;
            }

            case ID_didAuthed:
            {
                stack.set(base, mOnResult);
                break;
            }

            case ID_SET_didAuthed:
            {
                // window is refreshed on every store, and the callback itself is read from slot
                // base, not from an argument slot.
                window = ScriptBridge.engine.processSrc((byte)42, null, null, this, null);
                mOnResult = (JsFunction)stack.getObject(base);
                break;
            }

            default:
                super.evalNative(sn, stack, base, size);
        }
    }

    /**
     * Builds a call frame in the layout evalNative reads: slots 0 and 1 hold window, slot 2 the
     * callback, and slots 3 to 6 the results, so calling with base 1 and size 4 gives the callback
     * result1 at base+2.
     */
    public void onResult(String result1, String result2, String result3, String result4) {
        Log.v("weixinWXauthbgn", "weixinWXauthbgn_OnResultstart");
        if(mOnResult != null) {
            Log.v("weixinWXauthbgn", "weixinWXauthbgn_OnResultbgn");
            JsArray output = new JsArray();
            output.set(0, window);
            output.set(1, window);
            output.set(2, mOnResult);
            output.set(3, result1);
            output.set(4, result2);
            output.set(5, result3);
            output.set(6, result4);
            Log.v("weixinWXauthbgn", "weixinWXauthbgn_OnResultbgn2");
            mOnResult.call(output, 1, 4);

            Log.v("weixinWXauth", "weixinWXauth_OnResultEnd");
        }
    }
}
