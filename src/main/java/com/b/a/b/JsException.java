/*
 * Carries a script value out of a native; JsFunction rethrows it for the script to catch.
 */
package com.b.a.b;

/**
 * Exception a native throws into the running script; the script's catch gets value.
 */
public class JsException extends RuntimeException {

    public Object value;

    public JsException(Object value) {
        super(String.valueOf(value));
        this.value = value;
    }
}
