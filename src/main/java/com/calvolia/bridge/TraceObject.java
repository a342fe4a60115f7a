/*
 * Backs the script global Trace: each native code from 400001 to 400005 takes the first script
 * argument at frame[start+2] and logs it through Logger2 under the tag "trace", with level V, D,
 * I, W or E.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.adapter.Logger2;

public class TraceObject extends JsObject {
    
    static public final int TRACE_METHOD_DEBUG      = 400002;
    static public final int TRACE_METHOD_VERBOSE    = 400001;
    static public final int TRACE_METHOD_INFO       = 400003;
    static public final int TRACE_METHOD_WARN       = 400004;
    static public final int TRACE_METHOD_ERROR      = 400005;
    
    /**
     * Shared, empty prototype; the verbose to error methods are attached to the instance in
     * GlobalObjectFactory, not here.
     */
    public static final JsObject prototype = new JsObject(JsObject.OBJECT_PROTOTYPE);
    public TraceObject() {
        super(prototype);
    }
    
    static protected String TRACE_TAG = "trace";
    /**
     * Nothing is written to frame[start], so the script call gets no result value; codes outside
     * the five levels go to JsObject.
     */
    @Override
    public void evalNative(int code, JsArray frame, int start, int length) {
        switch (code) {
            case TRACE_METHOD_VERBOSE:
                Logger2.logWithLevel(TRACE_TAG, frame.getString(start+2), "V");
                break;
            case TRACE_METHOD_DEBUG:
                Logger2.logWithLevel(TRACE_TAG, frame.getString(start+2), "D");
                break;
            case TRACE_METHOD_INFO:
                Logger2.logWithLevel(TRACE_TAG, frame.getString(start+2), "I");
                break;
            case TRACE_METHOD_WARN:
                Logger2.logWithLevel(TRACE_TAG, frame.getString(start+2), "W");
                break;
            case TRACE_METHOD_ERROR:
                Logger2.logWithLevel(TRACE_TAG, frame.getString(start+2), "E");
                break;

            default:
                super.evalNative(code, frame, start, length);
        }
    }
    
    @Override
    public String toString() {
        return "[object Trace]";
    }
}
