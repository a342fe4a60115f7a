/*
 * Exposes card-image parsing to script code. SetImage stores a resolved image path, and Start
 * hands this object and that path to PlatformUtil2.startCardParse. onResult passes a numeric code
 * and a result string to the script function registered through ID_SET_ONRESULT, using the window
 * captured when that function was registered as its receiver. The path, the handler and the window
 * are shared instance fields, so SetImage and the handler registration need to come before Start.
 */
package com.calvolia.adapter.dhs;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.bridge.FileHelper;
import com.calvolia.engine.StringUtil;

public class DHS_CardParser extends JsObject{
    /**
     * @psd     SetImage(String path)
     */
    public static final int ID_SETIMAGE = 600001;
    /**
     * @psd     Start()
     */
    public static final int ID_START = 600002;
    /**
     * @psd     OnResult(int nCode, String strResult)
     */
    public static final int ID_ONRESULT = 600003;

    /**
     * ID_SET_ONRESULT and ID_INIT_CARDPARSER are not among the natives added to _PROTOTYPE.
     */
    public static final int ID_SET_ONRESULT = 600004;
    public static final int ID_INIT_CARDPARSER = 600000;
    private static DHS_CardParser instance = null;

    public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE)
            .addNative("SetImage", ID_SETIMAGE, 1)
            .addNative("Start",ID_START, 0)
            .addNative("OnResult",ID_ONRESULT, -1);

    /**
     * Each new instance starts with this flag false, so PlatformUtil2.initCardParser runs once for
     * every construction.
     */
    private boolean hasInit = false;

    private Object window = null;

    private String mCardPath = null;

    private JsFunction mOnResult = null;

    public DHS_CardParser() {
        super(_PROTOTYPE);
        if(!hasInit){
            PlatformUtil2.initCardParser();
            hasInit = true;
        }
    }

    @Override
    public void evalNative(int id, JsArray _ebx, int base, int argCount) {

        switch (id) {
            case ID_SETIMAGE: {
                mCardPath = _ebx.getString(base + 2);
                // An empty path is stored as null, and a later Start passes that null to the
                // platform.
                if (StringUtil.isEmpty((Object) mCardPath)) {
                    mCardPath = null;
                } else {
                    mCardPath = FileHelper.resolvePath(mCardPath);
                }
                break;
            }

            case ID_START: {
                PlatformUtil2.startCardParse(this, mCardPath);
                break;
            }

            case ID_ONRESULT: {
                _ebx.set(base, mOnResult);
                break;
            }

            case ID_SET_ONRESULT:
                // The window is captured at registration time, not when the result arrives, so
                // onResult calls the handler with the window that was current when it was set.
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
     * Frame slots 0 and 1 hold the window, slot 2 the function and slots 3 and 4 the code and the
     * text; nothing happens when no handler is set.
     */
    public void onResult(int nCode, String strResult) {
        if (mOnResult != null) {
            JsArray _ebx = new JsArray();
            _ebx.set(0, window);
            _ebx.set(1, window);
            _ebx.set(2, mOnResult);
            _ebx.set(3, nCode);
            _ebx.set(4, strResult);
            mOnResult.call(_ebx, 1, 2);
        }
    }
}
