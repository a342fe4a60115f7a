/*
 * Turns one object into another; PackageReceiver calls it with its stored callback.
 */
package com.calvolia.callback;

public interface Converter {

    public Object convert(Object obj);
}
