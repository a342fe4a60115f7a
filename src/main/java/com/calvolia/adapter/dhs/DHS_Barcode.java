/*
 * Exposes barcode scanning and barcode image creation to script code through numeric native ids
 * that evalNative switches on. Script code first stores its marked and canceled handlers and, if
 * it wants, a manual-input value, and then starts a scan. processScan takes a scan outcome by
 * event name, records the current window and routes it to onBarcodeMarked or onBarcodeCanceled.
 * Those methods call the stored script function with that window as its receiver. The handlers,
 * the manual-input value and the window are instance fields shared by the dispatch path and the
 * callback path; getInstance lazily creates one shared object.
 */
package com.calvolia.adapter.dhs;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.device.Config;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.bridge.FileHelper;
import com.calvolia.engine.StringUtil;

public class DHS_Barcode extends JsObject {
    /**
     * The ID_QR, ID_EAN13 and ID_EAN8 ids return these small codes to script, and onBarcodeMarked
     * passes them as the type argument; a type that matches none of them is reported as -1.
     */
    private static final int QR = 1;
    private static final int EAN13 = 2;
    private static final int EAN8 = 3;

    /**
     * Selector values that evalNative switches on; _PROTOTYPE adds no natives in this class, so
     * any id not listed here goes to the superclass.
     */
    public static final int ID_QR = 490000;
    public static final int ID_EAN13 = 490002;
    public static final int ID_EAN8 = 490004;
    public static final int ID_START = 490006;
    public static final int ID_CANCEL = 490007;
    public static final int ID_ON_BARCODE_MARKED = 490008;
    public static final int ID_SET_ON_BARCODE_MARKED = 490009;
    public static final int ID_ON_BARCODE_CANCELED = 490010;
    public static final int ID_SET_ON_BARCODE_CANCELED = 490011;
    public static final int ID_SET_MANUAL_INPUT = 490012;
    public static final int ID_CREATE_WITH_STRING = 490013;

    /**
     * Substrings searched for in the scan's type text; QR is tested first, then EAN_13, then
     * EAN_8, and the first match wins.
     */
    private static final String TYPE_EAN_13 = "EAN_13";
    private static final String TYPE_EAN_8 = "EAN_8";
    private static final String TYPE_QR = "QR";

    public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE);

    /**
     * Created on the first getInstance call; the public constructor can still make separate
     * instances that do not share this one's handlers.
     */
    private static DHS_Barcode instance = null;

    /**
     * Script-side object taken in processScan; it is the receiver for both handlers and the target
     * of relayout requests.
     */
    private Object window = null;
    /**
     * Set by ID_SET_MANUAL_INPUT and used only by the next ID_START, which clears it afterwards.
     */
    private String manualUrl = null;
    private JsFunction onBarcodeMarked = null;
    private JsFunction onBarcodeCanceled = null;

    public DHS_Barcode() {
        super(_PROTOTYPE);
    }

    public static DHS_Barcode getInstance() {
        if (instance == null) {
            instance = new DHS_Barcode();
        }
        return instance;
    }

    @Override
    public void evalNative(int id, JsArray _ebx, int argBase, int argCount) {
        switch (id) {
            case ID_QR:
                _ebx.set(argBase, (double) QR);
                break;
            case ID_EAN13:
                _ebx.set(argBase, (double) EAN13);
                break;
            case ID_EAN8:
                _ebx.set(argBase, (double) EAN8);
                break;
            case ID_START: {
                // The first argument is the anti-alias flag; a second argument turns sound off
                // only if it equals "false" in any case, so "FALSE" disables sound while "no" or
                // an empty value keeps it on.
                boolean antiAlias = _ebx.getBoolean(argBase + 2);
                boolean audio = true;
                String audioStr;
                if (argCount > 1 && !StringUtil.isEmpty((Object) (audioStr = _ebx.getString(argBase + 3))) && StringUtil.equalsIgnoreCase(audioStr, "false")) {
                    audio = false;
                }

                // manualUrl is cleared once it has been passed on, so a later start without a new
                // ID_SET_MANUAL_INPUT sends null.
                _ebx.set(argBase, PlatformUtil2.scanBarcode(this, manualUrl, antiAlias, audio));
                manualUrl = null;
                break;
            }
            case ID_CANCEL:
                PlatformInfo.cancelScan();
                break;

            case ID_ON_BARCODE_MARKED:
                _ebx.set(argBase, onBarcodeMarked);
                break;
            case ID_SET_ON_BARCODE_MARKED:
                onBarcodeMarked = (JsFunction) _ebx.getObject(argBase);
                break;
            case ID_ON_BARCODE_CANCELED:
                _ebx.set(argBase, onBarcodeCanceled);
                break;
            case ID_SET_ON_BARCODE_CANCELED:
                onBarcodeCanceled = (JsFunction) _ebx.getObject(argBase);
                break;
            case ID_SET_MANUAL_INPUT:
                manualUrl = _ebx.getString(argBase + 2);
                break;
            case ID_CREATE_WITH_STRING: {
                String str = _ebx.getString(argBase + 2);
                if (!StringUtil.isEmpty((Object) str)){
                    // The default edge is 300; a positive second argument replaces it, capped at
                    // the larger screen side. On a 1080x1920 screen, 500 gives 500 and 3000 gives
                    // 1920, while 0 or a negative value keeps 300. An empty string writes no
                    // result at all.
                    int maxLen = 300;
                    if (argCount > 1){
                        int len = _ebx.getInt(argBase + 3);
                        if (len > 0){
                            maxLen = Math.max(Config.screenWidth, Config.screenHeight);
                            if (len <= maxLen){
                                maxLen = len;
                            }
                        }
                    }
                    String filePath = PlatformUtil2.captureBitmapToFile(str, maxLen);
                    _ebx.set(argBase, filePath);
                }
                break;
            }
            default:
                super.evalNative(id, _ebx, argBase, argCount);
        }
    }

    /**
     * A null eventName does nothing. "onBarcodeMarked" is reported only when both type and text
     * are non-null, and any other event name counts as a cancel. The return value is always null.
     */
    public Object processScan(String eventName, String type, String text) {
        if (eventName != null) {
            window = ScriptBridge.engine.processSrc((byte) 42, null, null, this,
                    null);
            if (eventName.equals("onBarcodeMarked")) {
                if(type != null && text != null){
                    int intType = -1;
                    // indexOf matches substrings, so a type text that contains "EAN_13" anywhere
                    // maps to 2.
                    if(type.indexOf(TYPE_QR) != -1){
                        intType = QR;
                    }else if(type.indexOf(TYPE_EAN_13) != -1){
                        intType = EAN13;
                    }else if(type.indexOf(TYPE_EAN_8) != -1){
                        intType = EAN8;
                    }

                    onBarcodeMarked(intType, text);
                }
            } else {
                onBarcodeCanceled();
            }
            // onBarcodeMarked only posts its work to the UI thread, so this relayout can run
            // before the marked handler does; that handler requests its own relayout afterwards.
            FileHelper.requestRelayout(window);
        }
        return null;
    }

    /**
     * The handler field is read when the posted Runnable runs, not when it is posted, so a handler
     * replaced in the meantime is the one that gets called. In the frame, slots 0 and 1 hold the
     * window, slot 2 the function, and slots 3 and 4 the two arguments, matching call(_ebx, 1, 2).
     */
    public void onBarcodeMarked(final int pType, final String pCode) {
        StringUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (onBarcodeMarked != null) {
                    JsArray _ebx = new JsArray();
                    _ebx.set(0, window);
                    _ebx.set(1, window);
                    _ebx.set(2, onBarcodeMarked);
                    _ebx.set(3, pType);
                    _ebx.set(4, pCode);
                    onBarcodeMarked.call(_ebx, 1, 2);
                    FileHelper.requestRelayout(window);
                }
            }
        });
    }

    /**
     * Unlike the marked path, this runs on the calling thread, passes no arguments and leaves the
     * relayout to processScan.
     */
    public void onBarcodeCanceled() {
        if (onBarcodeCanceled != null) {
            JsArray _ebx = new JsArray();
            _ebx.set(0, window);
            _ebx.set(1, window);
            _ebx.set(2, onBarcodeCanceled);
            onBarcodeCanceled.call(_ebx, 1, 0);
        }
    }
}
