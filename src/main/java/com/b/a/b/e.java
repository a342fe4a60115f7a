package com.b.a.b;

/**
 * Exception a native throws into the running script (JsException); the script's catch gets value.
 */
public class e extends RuntimeException {

    public Object value;

    public e(Object value) {
        super(String.valueOf(value));
        this.value = value;
    }
}
